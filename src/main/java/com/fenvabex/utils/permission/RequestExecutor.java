package com.fenvabex.utils.permission;

/**
 * The pending request held by a rationale: execute() asks the system, cancel() ends as denied.
 */
public interface RequestExecutor {
    void execute();

    void cancel();
}
