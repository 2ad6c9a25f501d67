package com.brirenix.ccme.network.datamodel;

/**
 * The answer to registering an account.
 */
public class Account extends Response {
}
