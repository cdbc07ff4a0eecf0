/*
 * Extends SimpleEnum without adding any members, giving resource types their own distinct
 * interface type.
 */
package shz.resource;

import shz.enums.SimpleEnum;

public interface ResourceType extends SimpleEnum {
}
