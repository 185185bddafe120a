/*
 * Parses a provision command's WBXML body into a Provision model when the response is built, then
 * answers policy questions from that model. Each query reaches the Policy entries through
 * getPolicyItems and reads its setting from an entry's structured policy when the entry has one.
 * For some settings, when an entry has no structured policy, the query instead looks up a named
 * parm in the entry's raw XML text through findParamValue. When parsing failed, or no entry
 * carries a setting, each query returns its own fixed default. getInactivityTimeout depends on
 * isStorageEncrypted and yields a value only when that check passes.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.protocol.RecipientWatcher;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.eas.model.provision.Provision;
import com.dorrezo.hermes.engine.eas.model.provision.Policy;
import com.dorrezo.hermes.engine.eas.model.provision.Policies;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A provision response.
 */
public final class ProvisionResponse extends WbxmlResponse
  {
    public static final CommandType TYPE = CommandType.PROVISION;

    public ProvisionResponse(final HttpResponse response)
      {
        super(response);

        // The body is parsed once, here. If Provision.parse throws RecipientWatcher, the warning
        // is logged and policy stays null. Every accessor below then returns null or its default
        // instead of failing.
        try
          {
            policy = Provision.parse(this.getBodyElement());
          }
        catch (final RecipientWatcher e)
          {
            log.warn("Failed to parse provision response body", e);
          }
      }

    @Override
    public CommandType getCommandType()
      {
        return TYPE;
      }


    /**
     * Returns the parsed model as it is, or null when parsing failed.
     */
    public Provision getPolicy()
      {
        return policy;
      }


    /**
     * Null when parsing failed or the parsed model has no downloadRequest.
     */
    public Policies getPolicyData()
      {
        return policy != null ? policy.downloadRequest : null;
      }


    /**
     * Walks policy, then downloadRequest, then titles. A null at any step gives null, which each
     * query below treats as having no entries to inspect.
     */
    public Policy[] getPolicyItems()
      {
        final Policies downloadRequest = getPolicyData();
        return downloadRequest != null ? downloadRequest.titles : null;
      }

    /**
     * Verifies if a policy is available.
     *
     * @return <code>true</code> if a policy is available, <code>false</code> otherwise.
     */
    public boolean hasPolicy()
      {
        // True when the server asks for a remote wipe (Provisioner hands this to ProvisionJob as
        // its remoteWipe flag).
        return policy != null && policy.remoteWipe != null;
      }

    /**
     * Parses the given text as ordinary XML with DOM and scans every parm element for an attribute
     * whose value equals paramName. It returns the value of the attribute that follows the match
     * in the NamedNodeMap. For example, if the map holds "MinimumPasswordLength" at index 0 and
     * "4" at index 1, the match at 0 yields "4". The result is null when the text cannot be
     * parsed, nothing matches, or the match is the last attribute.
     */
    private String findParamValue(
      final String wbxml,
      final String paramName)
      {
        String value = null;

        final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try
          {
            // Turns off external general and parameter entities and external DTD loading, so
            // parsing the text does not pull in outside content. A parser that rejects a feature
            // throws ParserConfigurationException, which is swallowed, and parsing goes ahead.
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
          }
        catch (final ParserConfigurationException ignored)
          {
            /* parser does not support these features */
          }
        Document doc = null;
        // Any failure while building the parser or parsing, including a malformed or empty string,
        // ends the lookup with null.
        try
          {
            final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            final InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(wbxml));
            doc = dBuilder.parse(is);
          }
        catch (final Exception ignored)
          {
            return value;
          }

        // getElementsByTagName searches the whole tree in document order, so the first parm
        // holding a match wins.
        final NodeList nList = doc.getElementsByTagName("parm");
        for (int i = 0; i < nList.getLength(); i++)
          {
            final Element item = (Element) nList.item(i);
            final NamedNodeMap attrs = item.getAttributes();
            if (attrs != null)
              {
                for (int j = 0; j < attrs.getLength(); j++)
                  {
                    final Node currentItem = attrs.item(j);
                    currentItem.getNodeName();
                    final String nodeValue = currentItem.getNodeValue();
                    // Attribute values are compared, not attribute names, so paramName must equal
                    // the value text exactly, case included.
                    if (paramName.equals(nodeValue))
                      {
                        // the value is held by the attribute following the matching name
                        value = j + 1 < attrs.getLength() ? attrs.item(j + 1).getNodeValue() : null;
                        return value;
                      }
                  }
              }
          }

        // Reached only when no parm has a matching attribute, so value is still null here.
        return value;
      }

    /**
     * Verifies if storage encryption is enabled.
     *
     * @return <code>true</code> if storage encryption is enabled, <code>false</code> otherwise.
     */
    public boolean isStorageEncrypted()
      {
        final Policy titles[] = this.getPolicyItems();
        if (titles != null)
          {
            // Entries are checked in order, and the first one that carries the setting decides the
            // result. Entries with null content, or without the setting, are skipped so that later
            // entries still count. The other queries below scan the same way.
            for (final Policy title : titles)
              {
                if (title != null && title.content != null)
                  {
                    // The structured policy takes precedence. Raw XML is consulted only for an
                    // entry that has no structured policy.
                    if (title.content.policy != null)
                      {
                        if (title.content.policy.devicePasswordEnabled != null)
                          {
                            // Any nonzero value counts as enabled (as the WAP document's 4131 below: a
                            // device password is required).
                            return title.content.policy.devicePasswordEnabled.getValue() == 0 ? false : true;
                          }
                      }
                    else if (title.content.rawXml != null)
                      {
                        final String value = findParamValue(title.content.rawXml, "4131");
                        // Integer.parseInt below throws NumberFormatException if the found text is
                        // not a plain integer, and nothing in this class catches it.
                        if (value != null)
                          {
                            return Integer.parseInt(value) == 0 ? true : false;
                          }
                      }
                  }
              }
          }

        // False when parsing failed, there are no entries, or no entry supplies the setting.
        return false;
      }


    /**
     * Returns allowCamera from the first structured policy that sets it, where nonzero means
     * allowed. With no such entry the result is true, the opposite of the default used by the
     * other boolean checks here.
     */
    public boolean isCameraAllowed()
      {
        final Policy[] titles = this.getPolicyItems();
        if (titles != null)
          {
            for (final Policy title : titles)
              {
                if (title != null && title.content != null)
                  {
                    if (title.content.policy != null)
                      {
                        if (title.content.policy.allowCamera != null)
                          {
                            return title.content.policy.allowCamera.getValue() == 0 ? false : true;
                          }
                      }
                    else if (title.content.rawXml != null)
                      {

                      }
                  }
              }
          }

        return true;
      }


    /**
     * Verifies if a password is required.
     *
     * @return <code>true</code> if a password is required, <code>false</code> otherwise.
     */
    public boolean isPasswordRequired()
      {
        final Policy[] titles = this.getPolicyItems();
        if (titles != null)
          {
            for (final Policy title : titles)
              {
                if (title != null && title.content != null)
                  {
                    if (title.content.policy != null)
                      {
                        // On the structured path this reads the same devicePasswordEnabled field
                        // as isStorageEncrypted. Only the raw-XML lookup differs, which uses
                        // PasswordComplexity here.
                        if (title.content.policy.devicePasswordEnabled != null)
                          {
                            return title.content.policy.devicePasswordEnabled.getValue() == 0 ? false : true;
                          }
                      }
                    else if (title.content.rawXml != null)
                      {
                        final String value = findParamValue(title.content.rawXml, "PasswordComplexity");
                        if (value != null)
                          {
                            return Integer.parseInt(value) == 0 ? true : false;
                          }
                      }
                  }
              }
          }

        return false;
      }


    /**
     * Gets the inactivity timeout in seconds. When reached the device will be locked.
     *
     * @return The inactivity timeout in seconds or 0 if storage encryption is not enabled or the timeout is not available.
     */
    public int getInactivityTimeout()
      {
        // The timeout is read only when isStorageEncrypted returns true. Otherwise 0 is returned
        // without looking at the entries.
        if (isStorageEncrypted())
          {
            final Policy[] titles = this.getPolicyItems();
            if (titles != null)
              {
                for (final Policy title : titles)
                  {
                    if (title != null && title.content != null)
                      {
                        if (title.content.policy != null)
                          {
                            if (title.content.policy.maxInactivityTimeDeviceLock != null)
                              {
                                // The element text is parsed as an integer; null or non-numeric
                                // text makes parseInt throw NumberFormatException.
                                return Integer.parseInt(title.content.policy.maxInactivityTimeDeviceLock.getText());
                              }
                          }
                        else if (title.content.rawXml != null)
                          {

                          }
                      }
                  }
              }
          }

        return 0;
      }


    /**
     * Gets the sync interval, i.e. how often the client should synchronize e-mail.
     *
     * @return Sync interval in seconds or 0 if it is not available.
     */
    public int getSyncIntervalSeconds()
      {
        final Policy[] titles = this.getPolicyItems();
        if (titles != null)
          {
            for (final Policy title : titles)
              {
                if (title != null && title.content != null)
                  {
                    if (title.content.policy != null)
                      {
                        if (title.content.policy.syncIntervalSeconds != null)
                          {
                            // The structured value is returned as it is, without unit conversion.
                            return Integer.parseInt(title.content.policy.syncIntervalSeconds.getText());
                          }
                      }
                    else if (title.content.rawXml != null)
                      {
                        final String aeFrequencyType = findParamValue(title.content.rawXml, "AEFrequencyType");
                        // Raw XML yields an interval only when AEFrequencyType parses to 1; any
                        // other type moves on to the next entry. For example, an AEFrequencyValue
                        // of 15 gives 15 * 60 = 900 seconds.
                        if (aeFrequencyType != null && Integer.parseInt(aeFrequencyType) == 1)
                          {
                            final String aeFrequencyValue = findParamValue(title.content.rawXml, "AEFrequencyValue");
                            if (aeFrequencyValue != null)
                              {
                                // the frequency value is given in minutes
                                return Integer.parseInt(aeFrequencyValue) * 60;
                              }
                          }
                      }
                  }
              }
          }

        return 0;
      }


    /**
     * Verifies the amount of retries (i.e. failed authentication attempts) for password protected devices before a device wipe is executed.
     *
     * @return the wipe threshold or <code>-1</code> if it is not available.
     */
    public int getWipeThreshold()
      {
        final Policy[] titles = this.getPolicyItems();
        if (titles != null)
          {
            for (final Policy title : titles)
              {
                if (title != null && title.content != null)
                  {
                    if (title.content.policy != null)
                      {
                        if (title.content.policy.maxDevicePasswordFailedAttempts != null)
                          {
                            return Integer.parseInt(title.content.policy.maxDevicePasswordFailedAttempts.getText());
                          }
                      }
                    else if (title.content.rawXml != null)
                      {
                        final String value = findParamValue(title.content.rawXml, "DeviceWipeThreshold");
                        if (value != null)
                          {
                            return Integer.parseInt(value);
                          }
                      }
                  }
              }
          }

        // -1 means no entry set a threshold, which keeps it apart from a parsed value of 0.
        return -1;
      }


    /**
     * Gets the max. attachment size.
     *
     * @return max. attachment size or 0 if it is not available.
     */
    public int getMaxAttachmentSize()
      {
        final Policy[] titles = this.getPolicyItems();
        if (titles != null)
          {
            for (final Policy title : titles)
              {
                if (title != null && title.content != null)
                  {
                    if (title.content.policy != null)
                      {
                        if (title.content.policy.maxAttachmentSize != null)
                          {
                            // Returns the first structured maxAttachmentSize found, parsed from
                            // its text; 0 is the fallback.
                            return Integer.parseInt(title.content.policy.maxAttachmentSize.getText());
                          }
                      }
                    else if (title.content.rawXml != null)
                      {

                      }
                  }
              }
          }

        return 0;
      }


    /**
     * Verifies the minimum password length.
     *
     * @return minimum password length or <code>1</code> if it is not available.
     */
    public int getMinPasswordLength()
      {
        final Policy[] titles = this.getPolicyItems();
        if (titles != null)
          {
            for (final Policy title : titles)
              {
                if (title != null && title.content != null)
                  {
                    if (title.content.policy != null)
                      {
                        if (title.content.policy.minDevicePasswordLength != null)
                          {
                            return Integer.parseInt(title.content.policy.minDevicePasswordLength.getText());
                          }
                      }
                    else if (title.content.rawXml != null)
                      {
                        final String value = findParamValue(title.content.rawXml, "MinimumPasswordLength");
                        if (value != null)
                          {
                            return Integer.parseInt(value);
                          }
                      }
                  }
              }
          }

        // 1 is the fallback when no entry sets a minimum.
        return 1;
      }


    /**
     * Reads remoteWipeAllowed from the first structured policy that sets it, where nonzero means
     * allowed; false is the default. This differs from hasPolicy, which tests remoteWipe on the
     * Provision model itself.
     */
    public boolean isRemoteWipeAllowed()
      {
        final Policy[] titles = this.getPolicyItems();
        if (titles != null)
          {
            for (final Policy title : titles)
              {
                if (title != null && title.content != null)
                  {
                    if (title.content.policy != null)
                      {
                        if (title.content.policy.remoteWipeAllowed != null)
                          {
                            return title.content.policy.remoteWipeAllowed.getValue() == 0 ? false : true;
                          }
                      }
                  }
              }
          }

        return false;
      }

    /**
     * Verifies if a certificate or encryption is required.
     *
     * @return <code>true</code> if a certificate or encryption is required, <code>false</code> otherwise.
     */
    public boolean isCertificateRequired()
      {
        final Policy[] titles = this.getPolicyItems();
        if (titles != null)
          {
            for (final Policy title : titles)
              {
                if (title != null && title.content != null)
                  {
                    if (title.content.policy != null)
                      {
                        // Either S/MIME flag being nonzero is enough. Unlike the other checks, an
                        // entry whose flags are present but zero does not end the scan, so a later
                        // entry can still make the result true.
                        if ((title.content.policy.requireSignedSMIMEMessages != null && title.content.policy.requireSignedSMIMEMessages.getValue() != 0)
                          || (title.content.policy.requireEncryptedSMIMEMessages != null && title.content.policy.requireEncryptedSMIMEMessages.getValue() != 0))
                          {
                            return true;
                          }
                      }
                  }
              }
          }

        return false;
      }

    /**
     * Verifies if password recovery is enabled.
     *
     * @return <code>true</code> if password recovery is enabled, <code>false</code> otherwise.
     */
    public boolean isPasswordRecoveryEnabled()
      {
        final Policy[] titles = this.getPolicyItems();
        if (titles != null)
          {
            for (final Policy title : titles)
              {
                if (title != null && title.content != null)
                  {
                    if (title.content.policy != null)
                      {
                        if (title.content.policy.passwordRecoveryEnabled != null)
                          {
                            // Nonzero means enabled. The first structured policy that sets the
                            // flag decides, and false is the default.
                            return title.content.policy.passwordRecoveryEnabled.getValue() == 0 ? false : true;
                          }
                      }
                  }
              }
          }

        return false;
      }

    /**
     * Returns the max. e-mail age in days.
     *
     * @return 0 if it is not available, otherwise max. limit in days.
     */
    public int getMaxEmailAgeDays()
      {
        final Policy[] titles = this.getPolicyItems();
        if (titles != null)
          {
            for (final Policy title : titles)
              {
                if (title != null && title.content != null)
                  {
                    if (title.content.policy != null)
                      {
                        if (title.content.policy.maxEmailAgeFilter != null)
                          {
                            // The text of maxEmailAgeFilter is parsed and returned unchanged; 0
                            // when no entry sets it.
                            return Integer.parseInt(title.content.policy.maxEmailAgeFilter.getText());
                          }
                      }
                    else if (title.content.rawXml != null)
                      {
                      }
                  }
              }
          }

        return 0;
      }

    /**
     * Parsed policy document of a provision command response.
     */
    private Provision policy;

    /**
     * Logger.
     */
    private static final Log log = LogFactory.getLog(ProvisionResponse.class);

  }
