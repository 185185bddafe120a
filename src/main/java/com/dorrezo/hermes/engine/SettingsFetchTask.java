/*
 * Fetches settings by building a query from optional included and excluded key names and a mode of
 * 0 or 1. When the reply is OK, it collects the status codes of the first returned item.
 * createRequest turns each key name into a key element and leaves a whole key list null when its
 * array is null. handleResponse reads the reply through the certificate-validation request and
 * response types, rejects a reply with no data or no status, and returns the status code.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.SettingsException;
import com.dorrezo.hermes.engine.command.AbstractRequest;
import com.dorrezo.hermes.engine.protocol.command.SettingsRequest;
import com.dorrezo.hermes.engine.protocol.model.settings.ExcludedKeys;
import com.dorrezo.hermes.engine.protocol.model.settings.IncludedKeys;
import com.dorrezo.hermes.engine.protocol.model.settings.SettingItem;
import com.dorrezo.hermes.engine.protocol.model.settings.SettingKey;
import com.dorrezo.hermes.engine.protocol.model.settings.SettingsMode;
import com.dorrezo.hermes.engine.protocol.model.settings.SettingsQuery;
import com.dorrezo.hermes.engine.protocol.model.settings.SettingsStatus;
import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.protocol.http.request.ValidateCertRequest;
import com.dorrezo.hermes.engine.response.HermesResponse;
import com.dorrezo.hermes.engine.response.ValidateCertResponse;

import java.util.ArrayList;

import junit.framework.Assert;

public class SettingsFetchTask extends RetryingRequestTask {
  private int mode;
  private String[] includedKeys;
  private String[] excludedKeys;

  /**
   * Each OK reply appends its codes here as boxed ints; nothing in this class clears the list, so
   * repeated responses accumulate.
   */
  ArrayList results;

  public SettingsFetchTask(final Context context, final String[] includedKeys,
      final String[] excludedKeys, final int mode) {
    super(context);
    // Any mode other than 0 or 1 fails the assertion at construction.
    Assert.assertTrue(mode == 0 || mode == 1);
    this.mode = mode;
    this.includedKeys = includedKeys;
    this.excludedKeys = excludedKeys;
    results = new ArrayList();
  }

  @Override
  protected AbstractRequest createRequest(final boolean override) throws AccountNotFoundException {
    // A null key array leaves that list null in the query, while an empty array gives a list with
    // zero keys.
    IncludedKeys incl = null;
    ArrayList list = new ArrayList();

    if (includedKeys != null) {
      for (String s : includedKeys) {
        list.add(new SettingKey(s));
      }
      incl = new IncludedKeys((SettingKey[]) list.toArray(new SettingKey[list.size()]));
    }

    ExcludedKeys excl = null;
    // A fresh list is used so the excluded keys do not pick up the included ones.
    list = new ArrayList();

    if (excludedKeys != null) {
      for (String s : excludedKeys) {
        list.add(new SettingKey(s));
      }
      excl = new ExcludedKeys((SettingKey[]) list.toArray(new SettingKey[list.size()]));
    }

    SettingsMode settingsMode = new SettingsMode(mode);
    SettingsQuery getSettings = new SettingsQuery(incl, excl, settingsMode);
    return new SettingsRequest(context, AccountProvider.getInstance(context)
        .buildProperties(override), getSettings);
  }

  @Override
  protected int handleResponse(final ActiveSyncRequest request, final HermesResponse response) {
    ValidateCertRequest certReq = (ValidateCertRequest) request;
    ValidateCertResponse certResp = (ValidateCertResponse) response;
    Assert.assertNotNull(certReq);
    Assert.assertNotNull(certResp);

    // Missing data or status throws SettingsException instead of returning a code.
    if (certResp.getCertData() == null) {
      throw new SettingsException("Empty Settings response.");
    }

    SettingsStatus certsStatus = certResp.getCertStatus();
    if (certsStatus == null) {
      throw new SettingsException("Null Settings status.");
    }

    // Codes are collected only on OK and only from the first item; for example, a first item with
    // two statuses appends two codes, and an empty item array appends none.
    if (certsStatus == SettingsStatus.OK) {
      SettingItem[] certItems = certResp.getCertificates();
      if (certItems.length > 0) {
        SettingsStatus[] certsData = certItems[0].statuses;
        for (SettingsStatus status : certsData) {
          results.add(status.getCode());
        }
      }
    }
    // The overall status code is returned whether or not any item codes were collected.
    return certsStatus.getCode();
  }

}
