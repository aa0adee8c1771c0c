/*
 * A bare SimpleTitleActivity screen that shows only its title label.
 */
package com.vallanor.impay.activity;

public class RegisterMainActivity extends SimpleTitleActivity {
}
