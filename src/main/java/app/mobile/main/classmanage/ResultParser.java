/*
 * A single shared instance, reached through getInstance, that passes a Result to DataParser to be
 * read as a ClassManageInfo.
 */
package app.mobile.main.classmanage;

import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

/**
 * Reads the course server's answers about a class into results.
 */
public class ResultParser {
    /**
     * Created eagerly when the class loads.
     */
    private static final ResultParser INSTANCE = new ResultParser();

    public static ResultParser getInstance() {
        return INSTANCE;
    }

    /** The class's details and groups, status 1 when the answer's "result" is 1. */
    public void parseClassManageInfo(Result result) {
        DataParser.parseObject(null, result, ClassManageInfo.class);
    }
}
