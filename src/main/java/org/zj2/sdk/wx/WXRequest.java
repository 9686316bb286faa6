/*
 * Declares an empty request type with no fields or methods.
 */
package org.zj2.sdk.wx;

public class WXRequest {
}
