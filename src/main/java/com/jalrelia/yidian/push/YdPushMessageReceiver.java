/*
 * Declares an empty class with no fields or methods.
 */
package com.jalrelia.yidian.push;

public class YdPushMessageReceiver
{
}
