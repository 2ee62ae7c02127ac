/*
 * Protection groups, stored as codes 1, 2 and 4 by ProtectionDataManager.
 */
package com.nq.sdk.protection.model;

import java.io.Serializable;

public enum ProtectCategory implements Serializable {
	TYPE_FINANCE, TYPE_SNS, TYPE_GAME
}
