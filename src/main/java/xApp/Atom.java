/*
 * Empty package-private class with no fields or methods.
 */
package xApp;

class Atom {
}
