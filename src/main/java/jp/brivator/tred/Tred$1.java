/*
 * Empty package-private class with no members or behavior.
 */
package jp.brivator.tred;

class Tred$1 {}
