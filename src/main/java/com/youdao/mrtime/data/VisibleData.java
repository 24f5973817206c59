package com.youdao.mrtime.data;

/**
 * Common superclass of the data that screens show: events, statistics and chart areas.
 */
public class VisibleData {
}
