package net.alnetro.linkus.helper.crypto;

/**
 * CipherBase.
 */

public abstract class CipherBase {
}
