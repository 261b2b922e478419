/*
 * Default provider whose build() returns null, which makes AccountCompat.createRequestEnv return
 * null.
 */
package app.accountbind;

class NullAccountProvider implements AccountProvider {

    @Override
    public AccountLookup build() {
        return null;
    }
}
