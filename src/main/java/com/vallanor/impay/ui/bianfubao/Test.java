/*
 * Declares an empty public class that has no fields or methods.
 */
package com.vallanor.impay.ui.bianfubao;

public class Test
{

}
