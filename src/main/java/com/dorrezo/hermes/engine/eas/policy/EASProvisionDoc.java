/*
 * Builds a provisioning policy document from a parsed XML element. read matches each child
 * element's name to one policy type, reads the child with that type's read method, and hands every
 * result to a private constructor. The constructor stores each policy in a public final field and
 * passes the same reference to addChild, in one fixed order. A policy the input lacks, or whose
 * text fails to parse into a value, ends up null. A child read that throws stops the whole build.
 */
package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class EASProvisionDoc extends CompositeElement implements ProvisionDefaults {
    /**
     * Each policy field is set once in the constructor and may be null when its tag was absent or
     * its value did not parse, so callers need a null check before use.
     */
    public final DevicePasswordEnabledPolicy devicePasswordEnabled;
    public final AlphanumericDevicePasswordRequiredPolicy alphanumericDevicePasswordRequired;
    public final PasswordRecoveryEnabledPolicy passwordRecoveryEnabled;
    /**
     * Separate from requireDeviceEncryption; each field is filled only from its own tag name, so
     * setting one in the input leaves the other null.
     */
    public final DeviceEncryptionEnabledPolicy deviceEncryptionEnabled;
    public final AttachmentsEnabledPolicy attachmentsEnabled;
    public final MinDevicePasswordLengthPolicy minDevicePasswordLength;
    public final MaxInactivityTimeDeviceLockPolicy maxInactivityTimeDeviceLock;
    public final MaxDevicePasswordFailedAttemptsPolicy maxDevicePasswordFailedAttempts;
    public final MaxAttachmentSizePolicy maxAttachmentSize;
    public final AllowSimpleDevicePasswordPolicy allowSimpleDevicePassword;
    public final DevicePasswordExpirationPolicy devicePasswordExpiration;
    public final DevicePasswordHistoryPolicy devicePasswordHistory;
    public final AllowStorageCardPolicy allowStorageCard;
    public final AllowCameraPolicy allowCamera;
    public final RequireDeviceEncryptionPolicy requireDeviceEncryption;
    public final RequireStorageCardEncryptionPolicy requireStorageCardEncryption;
    public final AllowUnsignedApplicationsPolicy allowUnsignedApplications;
    public final AllowUnsignedInstallationPackagesPolicy allowUnsignedInstallationPackages;
    /**
     * Holds the integer exactly as parsed, including zero or negative values, or null for
     * non-numeric or missing text.
     */
    public final MinDevicePasswordComplexCharactersPolicy minDevicePasswordComplexCharacters;
    public final AllowWiFiPolicy allowWiFi;
    /**
     * True for any nonzero integer text, and null when the text is missing or non-numeric, as
     * AllowTextMessagingPolicy.parse decides.
     */
    public final AllowTextMessagingPolicy allowTextMessaging;
    public final AllowPOPIMAPEmailPolicy allowPOPIMAPEmail;
    /**
     * One of the three shared AllowBluetoothPolicy constants, or null for a numeric code outside 0
     * to 2. Non-numeric text never reaches this field, because the read throws first.
     */
    public final AllowBluetoothPolicy allowBluetooth;
    public final AllowIrDAPolicy allowIrDA;
    /**
     * True for any nonzero integer text, and null for missing or non-numeric text.
     */
    public final RequireManualSyncWhenRoamingPolicy requireManualSyncWhenRoaming;
    public final AllowDesktopSyncPolicy allowDesktopSync;
    public final MaxCalendarAgeFilterPolicy maxCalendarAgeFilter;
    public final AllowHTMLEmailPolicy allowHTMLEmail;
    public final MaxEmailAgeFilterPolicy maxEmailAgeFilter;
    public final MaxEmailBodyTruncationSizePolicy maxEmailBodyTruncationSize;
    public final MaxEmailHTMLBodyTruncationSizePolicy maxEmailHTMLBodyTruncationSize;
    public final RequireSignedSMIMEMessagesPolicy requireSignedSMIMEMessages;
    public final RequireEncryptedSMIMEMessagesPolicy requireEncryptedSMIMEMessages;
    public final RequireSignedSMIMEAlgorithmPolicy requireSignedSMIMEAlgorithm;
    public final RequireEncryptionSMIMEAlgorithmPolicy requireEncryptionSMIMEAlgorithm;
    public final AllowSMIMEEncryptionAlgorithmNegotiationPolicy allowSMIMEEncryptionAlgorithmNegotiation;
    /**
     * Set from AllowSMIMESoftCertsPolicy.read, which gives null rather than throwing when the text
     * is not an integer.
     */
    public final AllowSMIMESoftCertsPolicy allowSMIMESoftCerts;
    public final AllowBrowserPolicy allowBrowser;
    public final AllowConsumerEmailPolicy allowConsumerEmail;
    public final AllowRemoteDesktopPolicy allowRemoteDesktop;
    public final AllowInternetSharingPolicy allowInternetSharing;
    /**
     * Holds at most one ApplicationNamePolicy, taken from the last ApplicationName child of its
     * tag.
     */
    public final UnapprovedInRomApplicationListPolicy unapprovedInROMApplicationList;
    /**
     * Holds at most one HashPolicy, from the last Hash child of its tag. A list tag without a Hash
     * child still yields an object here, whose hash field is null.
     */
    public final ApprovedApplicationListPolicy approvedApplicationList;
    /**
     * The EAS policy document has no sync-interval and no remote-wipe-allowed policy (the WAP
     * document carries the interval as AEFrequencyValue), so these two stay null here.
     */
    public final com.dorrezo.hermes.engine.protocol.element.IntElement syncIntervalSeconds = null;
    public final com.dorrezo.hermes.engine.protocol.element.BooleanPolicy remoteWipeAllowed = null;

    /**
     * Private, so read is the only shown way to build a document. Every parameter has a distinct
     * type, so swapping two arguments in a call fails to compile instead of mixing up policies.
     */
    private EASProvisionDoc(DevicePasswordEnabledPolicy devicePasswordEnabled, AlphanumericDevicePasswordRequiredPolicy alphanumericDevicePasswordRequired, PasswordRecoveryEnabledPolicy passwordRecoveryEnabled, DeviceEncryptionEnabledPolicy deviceEncryptionEnabled, AttachmentsEnabledPolicy attachmentsEnabled, MinDevicePasswordLengthPolicy minDevicePasswordLength, MaxInactivityTimeDeviceLockPolicy maxInactivityTimeDeviceLock, MaxDevicePasswordFailedAttemptsPolicy maxDevicePasswordFailedAttempts, MaxAttachmentSizePolicy maxAttachmentSize, AllowSimpleDevicePasswordPolicy allowSimpleDevicePassword, DevicePasswordExpirationPolicy devicePasswordExpiration, DevicePasswordHistoryPolicy devicePasswordHistory, AllowStorageCardPolicy allowStorageCard, AllowCameraPolicy allowCamera, RequireDeviceEncryptionPolicy requireDeviceEncryption, RequireStorageCardEncryptionPolicy requireStorageCardEncryption, AllowUnsignedApplicationsPolicy allowUnsignedApplications, AllowUnsignedInstallationPackagesPolicy allowUnsignedInstallationPackages, MinDevicePasswordComplexCharactersPolicy minDevicePasswordComplexCharacters, AllowWiFiPolicy allowWiFi, AllowTextMessagingPolicy allowTextMessaging, AllowPOPIMAPEmailPolicy allowPOPIMAPEmail, AllowBluetoothPolicy allowBluetooth, AllowIrDAPolicy allowIrDA, RequireManualSyncWhenRoamingPolicy requireManualSyncWhenRoaming, AllowDesktopSyncPolicy allowDesktopSync, MaxCalendarAgeFilterPolicy maxCalendarAgeFilter, AllowHTMLEmailPolicy allowHTMLEmail, MaxEmailAgeFilterPolicy maxEmailAgeFilter, MaxEmailBodyTruncationSizePolicy maxEmailBodyTruncationSize, MaxEmailHTMLBodyTruncationSizePolicy maxEmailHTMLBodyTruncationSize, RequireSignedSMIMEMessagesPolicy requireSignedSMIMEMessages, RequireEncryptedSMIMEMessagesPolicy requireEncryptedSMIMEMessages, RequireSignedSMIMEAlgorithmPolicy requireSignedSMIMEAlgorithm, RequireEncryptionSMIMEAlgorithmPolicy requireEncryptionSMIMEAlgorithm, AllowSMIMEEncryptionAlgorithmNegotiationPolicy allowSMIMEEncryptionAlgorithmNegotiation, AllowSMIMESoftCertsPolicy allowSMIMESoftCerts, AllowBrowserPolicy allowBrowser, AllowConsumerEmailPolicy allowConsumerEmail, AllowRemoteDesktopPolicy allowRemoteDesktop, AllowInternetSharingPolicy allowInternetSharing, UnapprovedInRomApplicationListPolicy unapprovedInROMApplicationList, ApprovedApplicationListPolicy approvedApplicationList) {
        // Each field assignment is paired with an addChild of the same reference, so the field and
        // the child list refer to the very same object.
        this.devicePasswordEnabled = devicePasswordEnabled;
        // addChild is called once per policy, 43 times in all and in parameter order, whether or
        // not the argument is null.
        addChild(devicePasswordEnabled);
        this.alphanumericDevicePasswordRequired = alphanumericDevicePasswordRequired;
        addChild(alphanumericDevicePasswordRequired);
        this.passwordRecoveryEnabled = passwordRecoveryEnabled;
        addChild(passwordRecoveryEnabled);
        this.deviceEncryptionEnabled = deviceEncryptionEnabled;
        addChild(deviceEncryptionEnabled);
        this.attachmentsEnabled = attachmentsEnabled;
        addChild(attachmentsEnabled);
        this.minDevicePasswordLength = minDevicePasswordLength;
        addChild(minDevicePasswordLength);
        this.maxInactivityTimeDeviceLock = maxInactivityTimeDeviceLock;
        addChild(maxInactivityTimeDeviceLock);
        this.maxDevicePasswordFailedAttempts = maxDevicePasswordFailedAttempts;
        addChild(maxDevicePasswordFailedAttempts);
        this.maxAttachmentSize = maxAttachmentSize;
        addChild(maxAttachmentSize);
        this.allowSimpleDevicePassword = allowSimpleDevicePassword;
        addChild(allowSimpleDevicePassword);
        this.devicePasswordExpiration = devicePasswordExpiration;
        addChild(devicePasswordExpiration);
        this.devicePasswordHistory = devicePasswordHistory;
        addChild(devicePasswordHistory);
        this.allowStorageCard = allowStorageCard;
        addChild(allowStorageCard);
        this.allowCamera = allowCamera;
        addChild(allowCamera);
        this.requireDeviceEncryption = requireDeviceEncryption;
        addChild(requireDeviceEncryption);
        this.requireStorageCardEncryption = requireStorageCardEncryption;
        addChild(requireStorageCardEncryption);
        this.allowUnsignedApplications = allowUnsignedApplications;
        addChild(allowUnsignedApplications);
        this.allowUnsignedInstallationPackages = allowUnsignedInstallationPackages;
        addChild(allowUnsignedInstallationPackages);
        this.minDevicePasswordComplexCharacters = minDevicePasswordComplexCharacters;
        addChild(minDevicePasswordComplexCharacters);
        this.allowWiFi = allowWiFi;
        addChild(allowWiFi);
        this.allowTextMessaging = allowTextMessaging;
        addChild(allowTextMessaging);
        this.allowPOPIMAPEmail = allowPOPIMAPEmail;
        addChild(allowPOPIMAPEmail);
        this.allowBluetooth = allowBluetooth;
        addChild(allowBluetooth);
        this.allowIrDA = allowIrDA;
        addChild(allowIrDA);
        this.requireManualSyncWhenRoaming = requireManualSyncWhenRoaming;
        addChild(requireManualSyncWhenRoaming);
        this.allowDesktopSync = allowDesktopSync;
        addChild(allowDesktopSync);
        this.maxCalendarAgeFilter = maxCalendarAgeFilter;
        addChild(maxCalendarAgeFilter);
        this.allowHTMLEmail = allowHTMLEmail;
        addChild(allowHTMLEmail);
        this.maxEmailAgeFilter = maxEmailAgeFilter;
        addChild(maxEmailAgeFilter);
        this.maxEmailBodyTruncationSize = maxEmailBodyTruncationSize;
        addChild(maxEmailBodyTruncationSize);
        this.maxEmailHTMLBodyTruncationSize = maxEmailHTMLBodyTruncationSize;
        addChild(maxEmailHTMLBodyTruncationSize);
        this.requireSignedSMIMEMessages = requireSignedSMIMEMessages;
        addChild(requireSignedSMIMEMessages);
        this.requireEncryptedSMIMEMessages = requireEncryptedSMIMEMessages;
        addChild(requireEncryptedSMIMEMessages);
        this.requireSignedSMIMEAlgorithm = requireSignedSMIMEAlgorithm;
        addChild(requireSignedSMIMEAlgorithm);
        this.requireEncryptionSMIMEAlgorithm = requireEncryptionSMIMEAlgorithm;
        addChild(requireEncryptionSMIMEAlgorithm);
        this.allowSMIMEEncryptionAlgorithmNegotiation = allowSMIMEEncryptionAlgorithmNegotiation;
        addChild(allowSMIMEEncryptionAlgorithmNegotiation);
        this.allowSMIMESoftCerts = allowSMIMESoftCerts;
        addChild(allowSMIMESoftCerts);
        this.allowBrowser = allowBrowser;
        addChild(allowBrowser);
        this.allowConsumerEmail = allowConsumerEmail;
        addChild(allowConsumerEmail);
        this.allowRemoteDesktop = allowRemoteDesktop;
        addChild(allowRemoteDesktop);
        this.allowInternetSharing = allowInternetSharing;
        addChild(allowInternetSharing);
        this.unapprovedInROMApplicationList = unapprovedInROMApplicationList;
        addChild(unapprovedInROMApplicationList);
        this.approvedApplicationList = approvedApplicationList;
        // The call order here, not the order of tags in the input, is the order in which policies
        // reach addChild.
        addChild(approvedApplicationList);
    }

    /**
     * Expects every child of tag to be an element. The loop walks the children once and keeps the
     * latest result for each recognised name. The document is built only after the loop, so if a
     * child read throws, no partly filled document is returned.
     */
    public static EASProvisionDoc read(Element tag) {
        // Every local starts null, so a policy whose tag never appears goes to the constructor as
        // null.
        DevicePasswordEnabledPolicy devicePasswordEnabled = null;
        AlphanumericDevicePasswordRequiredPolicy alphanumericDevicePasswordRequired = null;
        PasswordRecoveryEnabledPolicy passwordRecoveryEnabled = null;
        DeviceEncryptionEnabledPolicy deviceEncryptionEnabled = null;
        AttachmentsEnabledPolicy attachmentsEnabled = null;
        MinDevicePasswordLengthPolicy minDevicePasswordLength = null;
        MaxInactivityTimeDeviceLockPolicy maxInactivityTimeDeviceLock = null;
        MaxDevicePasswordFailedAttemptsPolicy maxDevicePasswordFailedAttempts = null;
        MaxAttachmentSizePolicy maxAttachmentSize = null;
        AllowSimpleDevicePasswordPolicy allowSimpleDevicePassword = null;
        DevicePasswordExpirationPolicy devicePasswordExpiration = null;
        DevicePasswordHistoryPolicy devicePasswordHistory = null;
        AllowStorageCardPolicy allowStorageCard = null;
        AllowCameraPolicy allowCamera = null;
        RequireDeviceEncryptionPolicy requireDeviceEncryption = null;
        RequireStorageCardEncryptionPolicy requireStorageCardEncryption = null;
        AllowUnsignedApplicationsPolicy allowUnsignedApplications = null;
        AllowUnsignedInstallationPackagesPolicy allowUnsignedInstallationPackages = null;
        MinDevicePasswordComplexCharactersPolicy minDevicePasswordComplexCharacters = null;
        AllowWiFiPolicy allowWiFi = null;
        AllowTextMessagingPolicy allowTextMessaging = null;
        AllowPOPIMAPEmailPolicy allowPOPIMAPEmail = null;
        AllowBluetoothPolicy allowBluetooth = null;
        AllowIrDAPolicy allowIrDA = null;
        RequireManualSyncWhenRoamingPolicy requireManualSyncWhenRoaming = null;
        AllowDesktopSyncPolicy allowDesktopSync = null;
        MaxCalendarAgeFilterPolicy maxCalendarAgeFilter = null;
        AllowHTMLEmailPolicy allowHTMLEmail = null;
        MaxEmailAgeFilterPolicy maxEmailAgeFilter = null;
        MaxEmailBodyTruncationSizePolicy maxEmailBodyTruncationSize = null;
        MaxEmailHTMLBodyTruncationSizePolicy maxEmailHTMLBodyTruncationSize = null;
        RequireSignedSMIMEMessagesPolicy requireSignedSMIMEMessages = null;
        RequireEncryptedSMIMEMessagesPolicy requireEncryptedSMIMEMessages = null;
        RequireSignedSMIMEAlgorithmPolicy requireSignedSMIMEAlgorithm = null;
        RequireEncryptionSMIMEAlgorithmPolicy requireEncryptionSMIMEAlgorithm = null;
        AllowSMIMEEncryptionAlgorithmNegotiationPolicy allowSMIMEEncryptionAlgorithmNegotiation = null;
        AllowSMIMESoftCertsPolicy allowSMIMESoftCerts = null;
        AllowBrowserPolicy allowBrowser = null;
        AllowConsumerEmailPolicy allowConsumerEmail = null;
        AllowRemoteDesktopPolicy allowRemoteDesktop = null;
        AllowInternetSharingPolicy allowInternetSharing = null;
        UnapprovedInRomApplicationListPolicy unapprovedInROMApplicationList = null;
        ApprovedApplicationListPolicy approvedApplicationList = null;
        // The child count is read once before the loop. An element with no children skips the loop
        // entirely and yields a document whose 43 policies are all null.
        for (int i = 0, n = tag.getChildCount(); i < n; i++) {
            // A child that is not an Element, such as a text node, makes this cast throw
            // ClassCastException and ends the whole read.
            final Element child = (Element) tag.getChild(i);
            // Only the name from getName is compared; the child's namespace plays no part in
            // choosing the policy type.
            final String childType = child.getName();
            // Names match by exact, case-sensitive equals, and the first matching branch wins; a
            // child whose name matches no branch is skipped. A repeated tag overwrites the earlier
            // result, so two AllowWiFi children leave only the second. A child read that throws
            // propagates out of this method: AllowBluetooth text "yes" throws
            // NumberFormatException, while AllowBluetooth text "7" only yields null.
            if (childType.equals("DevicePasswordEnabled"))
                devicePasswordEnabled = DevicePasswordEnabledPolicy.read(child);
            else if (childType.equals("AlphanumericDevicePasswordRequired"))
                alphanumericDevicePasswordRequired = AlphanumericDevicePasswordRequiredPolicy.read(child);
            else if (childType.equals("PasswordRecoveryEnabled"))
                passwordRecoveryEnabled = PasswordRecoveryEnabledPolicy.read(child);
            else if (childType.equals("DeviceEncryptionEnabled"))
                deviceEncryptionEnabled = DeviceEncryptionEnabledPolicy.read(child);
            else if (childType.equals("AttachmentsEnabled"))
                attachmentsEnabled = AttachmentsEnabledPolicy.read(child);
            else if (childType.equals("MinDevicePasswordLength"))
                minDevicePasswordLength = MinDevicePasswordLengthPolicy.read(child);
            else if (childType.equals("MaxInactivityTimeDeviceLock"))
                maxInactivityTimeDeviceLock = MaxInactivityTimeDeviceLockPolicy.read(child);
            else if (childType.equals("MaxDevicePasswordFailedAttempts"))
                maxDevicePasswordFailedAttempts = MaxDevicePasswordFailedAttemptsPolicy.read(child);
            else if (childType.equals("MaxAttachmentSize"))
                maxAttachmentSize = MaxAttachmentSizePolicy.read(child);
            else if (childType.equals("AllowSimpleDevicePassword"))
                allowSimpleDevicePassword = AllowSimpleDevicePasswordPolicy.read(child);
            else if (childType.equals("DevicePasswordExpiration"))
                devicePasswordExpiration = DevicePasswordExpirationPolicy.read(child);
            else if (childType.equals("DevicePasswordHistory"))
                devicePasswordHistory = DevicePasswordHistoryPolicy.read(child);
            else if (childType.equals("AllowStorageCard"))
                allowStorageCard = AllowStorageCardPolicy.read(child);
            else if (childType.equals("AllowCamera"))
                allowCamera = AllowCameraPolicy.read(child);
            else if (childType.equals("RequireDeviceEncryption"))
                requireDeviceEncryption = RequireDeviceEncryptionPolicy.read(child);
            else if (childType.equals("RequireStorageCardEncryption"))
                requireStorageCardEncryption = RequireStorageCardEncryptionPolicy.read(child);
            else if (childType.equals("AllowUnsignedApplications"))
                allowUnsignedApplications = AllowUnsignedApplicationsPolicy.read(child);
            else if (childType.equals("AllowUnsignedInstallationPackages"))
                allowUnsignedInstallationPackages = AllowUnsignedInstallationPackagesPolicy.read(child);
            else if (childType.equals("MinDevicePasswordComplexCharacters"))
                minDevicePasswordComplexCharacters = MinDevicePasswordComplexCharactersPolicy.read(child);
            else if (childType.equals("AllowWiFi"))
                allowWiFi = AllowWiFiPolicy.read(child);
            else if (childType.equals("AllowTextMessaging"))
                allowTextMessaging = AllowTextMessagingPolicy.read(child);
            else if (childType.equals("AllowPOPIMAPEmail"))
                allowPOPIMAPEmail = AllowPOPIMAPEmailPolicy.read(child);
            else if (childType.equals("AllowBluetooth"))
                allowBluetooth = AllowBluetoothPolicy.read(child);
            else if (childType.equals("AllowIrDA"))
                allowIrDA = AllowIrDAPolicy.read(child);
            else if (childType.equals("RequireManualSyncWhenRoaming"))
                requireManualSyncWhenRoaming = RequireManualSyncWhenRoamingPolicy.read(child);
            else if (childType.equals("AllowDesktopSync"))
                allowDesktopSync = AllowDesktopSyncPolicy.read(child);
            else if (childType.equals("MaxCalendarAgeFilter"))
                maxCalendarAgeFilter = MaxCalendarAgeFilterPolicy.read(child);
            else if (childType.equals("AllowHTMLEmail"))
                allowHTMLEmail = AllowHTMLEmailPolicy.read(child);
            else if (childType.equals("MaxEmailAgeFilter"))
                maxEmailAgeFilter = MaxEmailAgeFilterPolicy.read(child);
            else if (childType.equals("MaxEmailBodyTruncationSize"))
                maxEmailBodyTruncationSize = MaxEmailBodyTruncationSizePolicy.read(child);
            else if (childType.equals("MaxEmailHTMLBodyTruncationSize"))
                maxEmailHTMLBodyTruncationSize = MaxEmailHTMLBodyTruncationSizePolicy.read(child);
            else if (childType.equals("RequireSignedSMIMEMessages"))
                requireSignedSMIMEMessages = RequireSignedSMIMEMessagesPolicy.read(child);
            else if (childType.equals("RequireEncryptedSMIMEMessages"))
                requireEncryptedSMIMEMessages = RequireEncryptedSMIMEMessagesPolicy.read(child);
            else if (childType.equals("RequireSignedSMIMEAlgorithm"))
                requireSignedSMIMEAlgorithm = RequireSignedSMIMEAlgorithmPolicy.read(child);
            else if (childType.equals("RequireEncryptionSMIMEAlgorithm"))
                requireEncryptionSMIMEAlgorithm = RequireEncryptionSMIMEAlgorithmPolicy.read(child);
            else if (childType.equals("AllowSMIMEEncryptionAlgorithmNegotiation"))
                allowSMIMEEncryptionAlgorithmNegotiation = AllowSMIMEEncryptionAlgorithmNegotiationPolicy.read(child);
            else if (childType.equals("AllowSMIMESoftCerts"))
                allowSMIMESoftCerts = AllowSMIMESoftCertsPolicy.read(child);
            else if (childType.equals("AllowBrowser"))
                allowBrowser = AllowBrowserPolicy.read(child);
            else if (childType.equals("AllowConsumerEmail"))
                allowConsumerEmail = AllowConsumerEmailPolicy.read(child);
            else if (childType.equals("AllowRemoteDesktop"))
                allowRemoteDesktop = AllowRemoteDesktopPolicy.read(child);
            else if (childType.equals("AllowInternetSharing"))
                allowInternetSharing = AllowInternetSharingPolicy.read(child);
            else if (childType.equals("UnapprovedInROMApplicationList"))
                unapprovedInROMApplicationList = UnapprovedInRomApplicationListPolicy.read(child);
            else if (childType.equals("ApprovedApplicationList"))
                approvedApplicationList = ApprovedApplicationListPolicy.read(child);
        }
        // The constructor receives all 43 results at once. Adding a policy means adding a local
        // above, a branch in the chain, a parameter, a field and an addChild call, each placed to
        // match the others.
        return new EASProvisionDoc(devicePasswordEnabled, alphanumericDevicePasswordRequired, passwordRecoveryEnabled, deviceEncryptionEnabled, attachmentsEnabled, minDevicePasswordLength, maxInactivityTimeDeviceLock, maxDevicePasswordFailedAttempts, maxAttachmentSize, allowSimpleDevicePassword, devicePasswordExpiration, devicePasswordHistory, allowStorageCard, allowCamera, requireDeviceEncryption, requireStorageCardEncryption, allowUnsignedApplications, allowUnsignedInstallationPackages, minDevicePasswordComplexCharacters, allowWiFi, allowTextMessaging, allowPOPIMAPEmail, allowBluetooth, allowIrDA, requireManualSyncWhenRoaming, allowDesktopSync, maxCalendarAgeFilter, allowHTMLEmail, maxEmailAgeFilter, maxEmailBodyTruncationSize, maxEmailHTMLBodyTruncationSize, requireSignedSMIMEMessages, requireEncryptedSMIMEMessages, requireSignedSMIMEAlgorithm, requireEncryptionSMIMEAlgorithm, allowSMIMEEncryptionAlgorithmNegotiation, allowSMIMESoftCerts, allowBrowser, allowConsumerEmail, allowRemoteDesktop, allowInternetSharing, unapprovedInROMApplicationList, approvedApplicationList);
    }

    /** {@inheritDoc} */
    @Override
    public Namespace getType() {
        // NAMESPACE comes from ProvisionDefaults and is Namespace.PROVISION, shared by every class
        // that implements that interface.
        return NAMESPACE;
    }

    /** {@inheritDoc} */
    @Override
    public String getPolicyName() {
        return "EASProvisionDoc";
    }
}
