package com.vallanor.impay.activity;

public class HandSignActivity extends SimpleTitleActivity {
}
