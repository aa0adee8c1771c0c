/*
 * A bare SimpleTitleActivity screen that shows only its title label.
 */
package com.vallanor.impay.activity;

public class BusinessToCashActivity2 extends SimpleTitleActivity {
}
