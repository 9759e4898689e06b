/*
 * Polls an ELM-style OBD adapter over a Bluetooth socket as a BluetoothJob. The first run() sends
 * the reset and setup AT commands. Each run() then goes through every register enabled via
 * enableScan, sends its command text and reads the reply up to the '>' prompt, parsing numeric
 * replies into OBDCmdResult objects. Results go to the per-register callback as they arrive and to
 * the finished callback as one map at the end. Commands go out strictly one at a time, and each
 * reply is drained before the next command is written.
 */
package com.sellevo.giaterm.obd;

import android.bluetooth.BluetoothSocket;

import com.sellevo.giaterm.BuildConfig;
import com.sellevo.giaterm.bluetooth.BluetoothJob;
import com.sellevo.giaterm.log.GiaLogger;
import com.sellevo.giaterm.obd.decoders.TroubleCodesDecoder;
import com.sellevo.giaterm.obd.exceptions.BusInitException;
import com.sellevo.giaterm.obd.exceptions.MisunderstoodCommandException;
import com.sellevo.giaterm.obd.exceptions.NoDataException;
import com.sellevo.giaterm.obd.exceptions.ResponseException;
import com.sellevo.giaterm.obd.exceptions.RunException;
import com.sellevo.giaterm.obd.exceptions.StoppedException;
import com.sellevo.giaterm.obd.exceptions.UnableToConnectException;
import com.sellevo.giaterm.obd.exceptions.UnknownErrorException;
import com.sellevo.giaterm.obd.exceptions.UnsupportedCommandException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class OBDComm extends BluetoothJob {
    /**
     * Strips all whitespace from a reply line, so "41 0C 1A F8" becomes "410C1AF8" before it is
     * classified and prefix-matched.
     */
    final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s");
    final Pattern STARTS_WITH_ALPHANUM_PATTERN  = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);

    /**
     * Response error types that checkForErrors tries in this list order; the first whose isError
     * matches is thrown, so the order decides which one wins when several match.
     */
    private final static List<Class<? extends ResponseException>> ERROR_CLASSES;
    /**
     * Progress of readResult through one reply; once the state is Done or UnexpectedResponse, the
     * remaining bytes are only drained until the prompt.
     */
    private enum ReadState {
        Start,
        Searching,
        UnableToConnect,
        Done,
        UnexpectedResponse
    }
    final GiaLogger log = GiaLogger.getLogger("ECU_COMM");

    interface Calculator {
        float calculate(List<Integer> input, int result_length, int factor, float divider, int offset, int offset_phys);
    }
    /**
     * Set true only after reset() finishes; if any setup command throws, it stays false and the
     * next run() repeats the whole setup.
     */
    boolean initializated;

    public void setOnEcuReadFinished(OnEcuReadFinished onEcuReadFinished) {
        this.onEcuReadFinished = onEcuReadFinished;
    }

    public interface OnEcuReadFinished {
        public void onEcuReadFinishedCallback(Map<OBDCommand, OBDCmdResult> results);
    }

    public interface OnRegisterReceivedCallback {
        public void onRegisterReceivedCallback(OBDCommand cmd, OBDCmdResult result);
    }

    OnEcuReadFinished onEcuReadFinished;

    OnRegisterReceivedCallback onRegisterReceivedCallback;

    /**
     * The map is keyed by command, so enabling a command again replaces its register with a fresh
     * one whose result is null.
     */
    public void enableScan(OBDCommand c) {
        registers.put(c, new ECURegister(c));
    }

    public void disableScan(OBDCommand c) {
        registers.remove(c);
    }

    static {
        ERROR_CLASSES = new ArrayList<>(
                Arrays.asList(
                        UnableToConnectException.class,
                        BusInitException.class,
                        MisunderstoodCommandException.class,
                        NoDataException.class,
                        StoppedException.class,
                        UnknownErrorException.class,
                        UnsupportedCommandException.class
                )
        );


    }

    /**
     * A HashMap, so registers are polled in no set order, not in the order they were enabled.
     */
    private final Map<OBDCommand, ECURegister> registers = new HashMap<>();

    public OBDComm() {
        initializated = false;
    }

    /**
     * Sends the adapter setup in this order: reset, echo off twice, line feeds off, timeout, then
     * protocol, and reads each reply to the prompt before the next command goes out. These are all
     * PLACEHOLDER commands, so readResult never throws NoDataException for them.
     */
    private void reset(final InputStream in, final OutputStream out) throws IOException, InterruptedException {
        TroubleCodesDecoder decoder = new TroubleCodesDecoder();
        decoder.decode("010670");
        runCommand(out, in, OBDCommand.RESET_OBD);
        runCommand(out, in, OBDCommand.ECHO_OFF);
        runCommand(out, in, OBDCommand.ECHO_OFF);
        runCommand(out, in, OBDCommand.LINE_FEED_OFF);
        // With paramSize 1 the parameter formats as "%01X", so this sends "ATST3E" and the next
        // line sends "ATSP0".
        runCommand(out, in, OBDCommand.SET_TIMEOUT, 0x3E);
        runCommand(out, in, OBDCommand.PROTOCOL, 0);

        initializated = true;
    }

    @Override
    public void run(BluetoothSocket s) throws IOException, InterruptedException {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        if (!initializated) {
            reset(in, out);
        }
        HashMap<OBDCommand, OBDCmdResult> results = new HashMap<>();

        for (Map.Entry<OBDCommand, ECURegister> regEntry : registers.entrySet()) {
            ECURegister register = regEntry.getValue();

            // register.result is assigned only when runCommand returns. A failed read therefore
            // keeps the previous run's result in the register but leaves that register out of this
            // run's map.
            try {
                register.result = runCommand(out, in, register.OBDCommand);
            }
            catch (UnsupportedCommandException e) {
                // Only the job state changes; the loop goes on with the next register.
                setState(JobState.NOT_SUPPORTED);
                continue;
            }
            catch (UnableToConnectException e) {
                log.logD("exception "+e.getMessage());
                setState(BluetoothJob.JobState.UNABLE_TO_CONNECT);
                continue;
            }
            catch (IOException e) {
                // An I/O failure ends the whole run at once, and onEcuReadFinished is not called
                // for the registers already read.
                throw e;
            }
            catch (Exception e) {
                // Any other exception, NoDataException too, skips this register silently.
                continue;
            }

            results.put(regEntry.getKey(), register.getResult());
            if (onRegisterReceivedCallback != null) onRegisterReceivedCallback.onRegisterReceivedCallback(regEntry.getKey(), regEntry.getValue().getResult());
        }
        // Called once per run, even with an empty map when every register failed or none are
        // enabled.
        if (onEcuReadFinished != null) {
            onEcuReadFinished.onEcuReadFinishedCallback(results);
        }
    }

    /**
     * Writing and then fully reading keeps command and reply paired; the read consumes everything
     * up to '>', so the next command never sees leftovers of this one.
     */
    private  OBDCmdResult runCommand(final OutputStream out, final InputStream in, final OBDCommand cmd) throws IOException, InterruptedException {
        queryCommand(out, cmd);
        return readResult(in, cmd);
    }

    private OBDCmdResult runCommand(final OutputStream out, final InputStream in, final OBDCommand cmd, int parameter) throws IOException, InterruptedException {
        queryCommand(out, cmd, parameter);
        return readResult(in, cmd);
    }

    private void queryCommand(final OutputStream out, final OBDCommand cmd) throws IOException, InterruptedException {
        out.write((cmd.getCmdString() + "\r").getBytes());
        out.flush();
        log.logD("TX: " + cmd.getCmdString());

        if (cmd == OBDCommand.RESET_OBD) {
            Thread.sleep(500);
        }
    }

    /**
     * Appends the command's hex parameter directly to the command text. The size check runs only
     * in debug builds; in release builds a command with paramSize 0 is sent with no parameter. The
     * log line shows the command without its parameter.
     */
    private void queryCommand(final OutputStream out, final OBDCommand cmd, int parameter) throws IOException, InterruptedException {
        if (BuildConfig.DEBUG && cmd.getParamSize() <= 0) {
            throw new AssertionError("Assertion failed");
        }

        out.write((cmd.getCmdString() + cmd.getParameterString(parameter) + "\r").getBytes());
        out.flush();

        log.logD("TX: " + cmd.getCmdString());
    }

    /**
     * Reads one reply byte by byte until '>' or end of stream, splitting lines at '\r' and
     * ignoring '\n'. Each line is classified by OBDResponseId. For a numeric command, the first
     * line that echoes the command with mode digit 4 gives the payload, and all later lines are
     * skipped. A numeric command with no such line throws NoDataException, including when the
     * adapter reports UNABLE_TO_CONNECT, which only marks the read Done.
     */
    private OBDCmdResult readResult(final InputStream in, final OBDCommand cmd) throws IOException {
        StringBuilder res = new StringBuilder();
        String parsedResult = "";

        ReadState readState = ReadState.Start;

        int b;
        // read() returns -1 at end of stream; every byte, 0x80 to 0xFF too, is read up to the
        // prompt.
        while ((b = in.read()) > -1) {
            char c = (char) b;
            if (c == '>')
                break; // break if end of OBD response

            if (readState == ReadState.Done)
                continue;

            if (readState == ReadState.UnexpectedResponse)
                continue;

            if (c == '\n')
                continue;

            if (c == '\r') {
                String rawResult = WHITESPACE_PATTERN.matcher(res).replaceAll("");
                log.logD("RX: " + res);
                OBDResponseId response = OBDResponseId.getFromResponse(rawResult);

                switch (response) {
                    case SEARCHING:
                        readState = ReadState.Searching;
                        break;
                    case UNABLE_TO_CONNECT:
                        readState = ReadState.Done;
                        break;
                    case NUMERIC_DATA:
                        if (cmd.getResultType() == OBDCmdResult.RESULT_NUMERIC_PARAM) {
                            char[] cmdModeOneChars = cmd.getCmdString().toCharArray();
                            cmdModeOneChars[0] = '4'; //Correct for 0x41 returned by response instead of 0x01

                            String cmdModeOneString = new String(cmdModeOneChars);

                            // Example: for "010C" the expected prefix is "410C", the line
                            // "410C1AF8" matches, and substring(4) leaves "1AF8". The prefix is as
                            // long as the command text, so a match guarantees at least four
                            // characters.
                            if (rawResult.startsWith(cmdModeOneString)) {
                                parsedResult = rawResult.substring(4);
                                log.logD("Received numeric parameter for command ["+cmd.getCmdString()+"], response ["+parsedResult+"]");
                                readState = ReadState.Done;
                            } else {
                                log.logD("Received unexpected response command: ["+cmd.getCmdString()+"], response ["+res+"]");
                                // A numeric line for another PID stops parsing of this reply, so
                                // the command ends with NoDataException.
                                readState = ReadState.UnexpectedResponse;
                            }
                        } else {
                            // Numeric data for a non-numeric command is only logged, and the state
                            // stays as it was.
                            log.logD("Received unexpected numeric data.");
                        }
                        break;
                    default:
                        break;
                }
                res = new StringBuilder();
            } else {
                res.append(c);
            }
        }

        // parsedResult stays empty when no matching numeric line arrived: a numeric command then
        // has no value, and its register is left out of the run's results.
        if (cmd.getResultType() == OBDCmdResult.RESULT_NUMERIC_PARAM && parsedResult.isEmpty())
            throw new NoDataException();
        // Non-numeric commands always reach here with an empty payload, since parsedResult is set
        // only for numeric commands.
        return new OBDCmdResult(cmd, parsedResult);
    }

    /**
     * Creates a fresh instance of each error class by reflection, tags it with the command and
     * throws the first one that recognises rawData; a class that can't be instantiated is wrapped
     * in RunException.
     */
    private void checkForErrors(OBDCommand cmd, String rawData) {
        for (Class<? extends ResponseException> errorClass : ERROR_CLASSES) {
            ResponseException messageError;

            try {
                messageError = errorClass.newInstance();
                messageError.setCommand(cmd);

            } catch (InstantiationException | IllegalAccessException e) {
                throw new RunException(e);
            }

            if (messageError.isError(rawData))
                throw messageError;
        }
    }
}
