package com.elnoren.mobile.login.ui;

/**
 * The user's own profile: the profile screen, handed the profile as "qrcodeinfo".
 */
public class PersonProfileActivity extends ValidInvitationCodeActivity {
}
