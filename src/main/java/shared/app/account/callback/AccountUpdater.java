/*
 * Declares a single update call that takes an Account and answers with a boolean.
 */
package shared.app.account.callback;

import com.elnoren.study.account.model.Account;

/**
 * Changes the stored account; returns true when it changed something.
 */
public interface AccountUpdater {
    boolean update(Account account);
}
