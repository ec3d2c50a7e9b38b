package app.service;

final class LogoutTask implements Runnable {
    LogoutTask(TyeEcxitService service) {
        this.service = service;
    }

    @Override
    public final void run() {
    }

    final TyeEcxitService service;
}
