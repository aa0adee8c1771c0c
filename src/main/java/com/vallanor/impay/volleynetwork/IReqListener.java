package com.vallanor.impay.volleynetwork;

/**
 * Told the application name of every reply ResListener receives (e.g. "UserLogin.Rsp").
 */
public interface IReqListener {

    void onDuang(String application);
}
