/*
 * Holds one Result in a public field that holders can read or replace.
 */
package e.g.t.h2.c0;

import com.fanzhou.loader.Result;

public class ResultHolder {
    public Result result;

    public ResultHolder(Result result) {
        this.result = result;
    }
}
