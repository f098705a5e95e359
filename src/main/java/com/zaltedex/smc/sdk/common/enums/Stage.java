/*
 * Selects which set of server URLs Constant hands out.
 */
package com.zaltedex.smc.sdk.common.enums;

public enum Stage
{
    DEV, TEST, PROD
}
