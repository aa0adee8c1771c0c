package com.vallanor.impay.ui.bianfubao;

/**
 * Empty public class; declares no fields, methods or constructors.
 */
public class Test
{

}
