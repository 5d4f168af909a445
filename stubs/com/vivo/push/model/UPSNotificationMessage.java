package com.vivo.push.model;

/**
 * Stand-in for vivo push's notification message (a push service, served by no registry here). The
 * project reads none of its fields.
 */
public class UPSNotificationMessage
{
}
