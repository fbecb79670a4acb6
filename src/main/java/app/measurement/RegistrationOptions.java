package app.measurement;

import java.util.concurrent.Executor;

/**
 * The executor a measurement call is answered on: it runs the answer on the service's own thread.
 * id tells the calls apart (0 status, 1 trigger, 2 deletion, 3 web source, 4 source, 5 web
 * trigger).
 */
public final class RegistrationOptions implements Executor {

    public final int id;

    public RegistrationOptions(int id) {
        this.id = id;
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
