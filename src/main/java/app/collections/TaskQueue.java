package app.collections;

import java.util.ArrayDeque;

import app.tasks.ResumableTask;

// Tasks waiting for an event loop, first in, first out.
public final class TaskQueue extends ArrayDeque<ResumableTask> {
}
