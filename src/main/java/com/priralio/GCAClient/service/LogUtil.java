package com.priralio.GCAClient.service;

/** LogHelper under the name the settings screens use. */
public class LogUtil extends LogHelper {
}
