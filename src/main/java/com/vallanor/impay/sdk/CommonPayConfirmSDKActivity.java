package com.vallanor.impay.sdk;

import com.vallanor.impay.activity.SimpleTitleActivity;

public class CommonPayConfirmSDKActivity extends SimpleTitleActivity {
}
