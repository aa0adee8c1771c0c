package com.vallanor.impay.activity;

public class TransferContactsHistory extends SimpleTitleActivity {
}
