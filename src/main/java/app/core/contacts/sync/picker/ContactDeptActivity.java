package app.core.contacts.sync.picker;

/**
 * The address book by department: opened with "showDeptList", it lists the unit's departments
 * before its people, and a department opens its people.
 */
public class ContactDeptActivity extends ContactSelectActivity {
}
