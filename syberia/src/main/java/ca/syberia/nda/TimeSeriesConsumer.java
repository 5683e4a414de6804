package ca.syberia.nda;

import java.io.IOException;

/**
 * TimeSeries callback interface.
 */
public interface TimeSeriesConsumer {

    /** Process time series packet */
    public void processPacket(TimeSeriesPacket packet)
            throws IOException;
}
