package com.telrotia.hssdk.entity;

public class Bag {
}
