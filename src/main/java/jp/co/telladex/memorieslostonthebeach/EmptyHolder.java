/*
 * Declares a public final class with no declared fields, methods or constructors.
 */
package jp.co.telladex.memorieslostonthebeach;

public final class EmptyHolder {

}
