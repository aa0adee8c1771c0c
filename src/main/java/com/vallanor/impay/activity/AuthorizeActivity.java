package com.vallanor.impay.activity;

public class AuthorizeActivity extends SimpleTitleActivity {
}
