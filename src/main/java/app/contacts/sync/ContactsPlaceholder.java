/*
 * An empty public class with no fields or methods.
 */
package app.contacts.sync;

public class ContactsPlaceholder {}
