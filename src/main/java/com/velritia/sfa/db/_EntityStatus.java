/*
 * Change states an entity moves through, as driven by _Entity.
 */
package com.velritia.sfa.db;

public enum _EntityStatus {
	Empty, Unaltered, Added, Modified, SubentityModified, Deleted
}
