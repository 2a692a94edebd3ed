/*
 * Declares an empty class with no fields or methods.
 */
package com.dalmelia.zmgm.model.service;

public class UserCenterModel {
}
