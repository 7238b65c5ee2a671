package za.co.weldedor.nerodecor.command.showroom;

/**
 * Dresses a bay after the hall has been built, for what a plan cannot express.
 */
@FunctionalInterface
public interface ShowroomHook {

    /**
     * Called once per bay, after the whole hall is built and the bay's sign has been written.
     */
    void apply(Showroom.Bay bay);
}
