package com.sms.themestudio.common;

import android.app.Application;

/**
 * The application base of the SMS theme apps.
 */
public class SmsApp extends Application {
}
