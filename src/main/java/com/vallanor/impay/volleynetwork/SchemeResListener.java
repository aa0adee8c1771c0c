package com.vallanor.impay.volleynetwork;

import com.jfpal.network.ResponseListener;

/**
 * Listener for requests sent to a scheme caller's own URL (JFRequest): the raw reply string goes
 * to onResponse, a failure to onErrorResponse.
 */
public abstract class SchemeResListener extends ResponseListener<String> {
}
