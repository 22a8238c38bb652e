/*
 * Has only the base behaviour: alias storage and logging, with no SDK calls.
 */
package com.torverex.push.channel;

public class IFUnSupportedChannel extends IFPushChannel {

}
