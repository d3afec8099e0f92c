/*
 * Wraps a Request as an ObdCommand. It passes on the request's text, delay, id and MultiLine flag,
 * the Request itself, and the caller's delimiter, hex and timeout settings.
 */
package ir.teldaren.obd.Command;

import ir.teldaren.obd.enums.AvailableCommandNames;

//This class is custom and accepts customized Request in constructor
public class Run_Command extends ObdCommand {

    public Run_Command(Request cmd, boolean NoDelimiterSnd, boolean NoDelimiterRec, boolean hexSend, int timeoutRsp, int timeoutData) {

        super(cmd.cmd_text, cmd.cmd_time_delay, cmd.cmd_id, NoDelimiterSnd, cmd.MultiLine, cmd, NoDelimiterRec, hexSend, timeoutRsp, timeoutData);

    }


    @Override
    public String getFormattedResult() {
        return buffer_sting;
    }


    @Override
    public String getName() {
        return AvailableCommandNames.AIR_FUEL_RATIO.getValue();
    }


    @Override
    public String getCalculatedResult() {
        return buffer_sting;
    }


    /**
     * Tick, range 0 to 2 and live-data flag are fixed and ignore the request's cmd_min and
     * cmd_max.
     */
    @Override
    public int getMajorTick() {
        return 1;
    }

    @Override
    public int getMinValue() {
        return 0;
    }

    @Override
    public int getMaxValue() {
        return 2;
    }

    @Override
    public boolean LiveData() {
        return true;
    }
}
