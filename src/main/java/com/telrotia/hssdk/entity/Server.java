package com.telrotia.hssdk.entity;

/**
 * A customer-service contact.
 */
public class Server {
}
