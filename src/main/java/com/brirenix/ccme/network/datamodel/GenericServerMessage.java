package com.brirenix.ccme.network.datamodel;

/**
 * An answer that carries only a message for the user.
 */
public class GenericServerMessage extends Response {
}
