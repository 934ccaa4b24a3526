/*
 * Kinds of sale a SaleSign holds; serialized by constant name.
 */
package fr.belronor.crazyperms.sign;

public enum SaleType {
    RANK,
    PERM;
}
