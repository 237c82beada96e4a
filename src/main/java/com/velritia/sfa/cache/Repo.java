/*
 * Final class with no members, so it holds no state and no behaviour.
 */
package com.velritia.sfa.cache;

public final class Repo {
}
