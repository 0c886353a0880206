package com.telrotia.hssdk.entity;

public class BagScore {
}
