/*
 * Wraps a scheduled future so that holders can only cancel it.
 */
package com.e2e.stingray.core.service.task;

import java.util.concurrent.Future;

public class Task
{
    private final Future<?> future;

    public Task(Future<?> future)
    {
        this.future = future;
    }

    public void cancel(boolean mayInterruptIfRunning)
    {
        future.cancel(mayInterruptIfRunning);
    }
}
