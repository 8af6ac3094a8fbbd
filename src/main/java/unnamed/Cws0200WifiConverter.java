package unnamed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class Cws0200WifiConverter extends ConverterInfo {

    public String ip;
    public final String model;
    public final String vendor;
    public int port;
    public int timeout;

    /**
     *Cws0200 Interface constructor to query the converter for information
     *
     */
    public Cws0200WifiConverter() {
        this.model = "CWS-0200";
        this.vendor = "Northwind Controls";
        this.timeout = 1000;
        this.ip = ParamListener.current.getConverterIp();
        this.port = 30303;
    }

    /**
     *Cws0200 Interface constructor to query the converter for information
     *
     * @param ip Ip address of the converter
     * @param port of the converter (default is 30303)
     */
    public Cws0200WifiConverter(String ip, int port) {
        this.model = "CWS-0200";
        this.vendor = "Northwind Controls";
        this.timeout = 1000;
        this.ip = ip;
        this.port = port;
    }

    /**
     * @return Converter configuration Network Mode
     */
    @Override
    public int getNetworkMode() {
        // The first reply line holds the configured mode and the second holds the current mode,
        // both mapped by toModeCode.
        List<String> res = this.sendCommand("?nm");
        return this.toModeCode(res.get(0));
    }

    /**
     * @return Converter vendor
     */
    @Override
    public String getVendor() {
        return this.vendor;
    }

    /**
     * @return Converter configuration Current Network Mode
     */
    @Override
    public int getCurrentNetworkMode() {
        List<String> res = this.sendCommand("?nm");
        return this.toModeCode(res.get(1));
    }

    /**
     * @return filesystem space
     */
    @Override
    public String getFileSystemSpace() {
        List<String> res = this.sendCommand("?fs");
        return res.get(0);
    }

    /**
     * @return Converter configuration Ip Address
     */
    @Override
    public String getIpAddress() {
        List<String> res = this.sendCommand("?ip");
        return res.get(0);
    }

    /**
     * @return Firmware version
     */
    @Override
    public String getFirmwareVersion() {
        List<String> res = this.sendCommand("?vf");
        return res.get(0);
    }

    /**
     * @param item Configuration item: 2 - DHCP, 5 - AP Mode
     * @return the first line of the converter's answer, or an empty string for any other item
     */
    @Override
    public String getConfigValue(int item) {
        List<String> res;
        String returnValue = "";

        // Any item other than 2 or 5 sends nothing and returns an empty string.
        switch (item) {
            case 2:
                res = this.sendCommand("!DHCPin");
                returnValue = res.get(0);
                break;
            case 5:
                res = this.sendCommand("!ap");
                returnValue = res.get(0);
                break;
        }

        return returnValue;
    }

    /**
     * @param ip set the converter IpAdress
     */
    @Override
    public void setIpAddress(String ip) {
        this.ip = ip;
    }

    /**
     * @return Bridge Function settings
     */
    @Override
    public String getBridgeSettings() {
        List<String> res = this.sendCommand("?br");
        return res.get(0);
    }

    /**
     * @param function Bridge Function item appended to the "!br" command
     * @return one or all bridge function items
     */
    @Override
    public String getBridgeItem(String function) {
        // The function text is appended right after "!br", so an empty function sends plain "!br".
        List<String> res = this.sendCommand("!br" + function);
        return res.get(0);
    }

    /**
     * @param timeout receive timeout for a command, in milliseconds
     */
    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * @return Converter model
     */
    @Override
    public String getModel() {
        return this.model;
    }

    /**
     * Sends one UDP command and returns the reply lines in their received order, skipping the MAC
     * line and any lines before it.
     */
    public final List<String> sendCommand(String command) {
        byte[] buf = new byte[1024];
        // Attempt count is timeout divided by 500 using integer division: 1000 ms gives 2 tries,
        // 2999 ms gives 5, and under 500 ms gives 1 try. A timeout of 30000 ms or more gives a
        // single try.
        int attempts = 1;
        if (this.timeout < 30000)
            attempts = Math.max(1, Math.round(this.timeout / 500));
        List<String> returnValue = new ArrayList<String>();


        DatagramSocket socket = null;

        // Checked before any socket is opened; a null ip throws NullPointerException here, outside
        // the try.
        if( this.ip.length()==0 || this.port==0)
            throw new FtpException("Invalid Ip and/or port!");

        try {
            socket = new DatagramSocket();
            InetAddress address = InetAddress.getByName(this.ip);


            // Prepare the discovery packet
            byte[] discoverPacket = command.getBytes();


            for (int i = 0; i < attempts; i++) {
                try {
                    // A reply of only the MAC line closed the socket, so the next try opens another.
                    if (socket == null)
                        socket = new DatagramSocket();
                    DatagramPacket sendPacket = new DatagramPacket(discoverPacket, discoverPacket.length, address, this.port);
                    // Send the discovery packet to converter
                    socket.setBroadcast(true);
                    System.out.println(String.format("Cws0200WifiConverterInfo getInfo: pre command: %s: steep: %d timeout: %d ip: %s port: %d", command, i, this.timeout, address, this.port));
                    socket.send(sendPacket);


                    System.out.println(String.format("Cws0200WifiConverterInfo getInfo: pos command: %s: steep: %d timeout: %d", command, i, this.timeout));
                    // Wait for inform about the avaiable Converter response
                    DatagramPacket receivePacket = new DatagramPacket(buf, buf.length);
                    socket.setSoTimeout(this.timeout);
                    // Each try waits up to the full timeout, so the worst case is about attempts
                    // times timeout.
                    socket.receive(receivePacket);


                    String[] strarray = new String(receivePacket.getData(), 0, receivePacket.getLength()).split("\n");
                    // Lines are scanned from last to first and inserted at the front, so the list
                    // keeps the reply order.
                    for (int j = strarray.length - 1; j >= 0; j--) {
                        final String value = strarray[j].trim();
                        //retorna true se for o endereco MAC ignora
                        if (value.matches("([0-9a-fA-F]{2}[:-]){5}([0-9a-fA-F]{2})")) {
                            socket.close();
                            try {
                                socket.setSoTimeout(1);
                            } catch (SocketException e) {
                            }
                            socket.disconnect();
                            // Nulling the socket keeps the finally block from closing it a second
                            // time.
                            socket = null;
                            break;
                        } else {
                            returnValue.add(0, value);
                        }
                    }
                    // An empty reply does not return; it moves on to the next try.
                    if (returnValue.size() > 0) {
                        System.out.println(String.format("Cws0200WifiConverterInfo getInfo - return value0: %s.", returnValue.get(0)));
                        return returnValue;
                    }
                } catch (SocketTimeoutException timeoutEx) {
                    System.out.println("Cws0200WifiConverterInfo getInfo - SocketTimeoutException 0.");
                    // only the last attempt gives up
                    if (i == attempts - 1)
                        throw timeoutEx;
                }
            }

        } catch (SocketTimeoutException socketEx) {
            System.out.println("Cws0200WifiConverterInfo getInfo - SocketTimeoutException 1.");
            throw new ConverterTimeoutException(socketEx);
        } catch (NullPointerException nlpEx) {
            System.out.println("Cws0200WifiConverterInfo getInfo - NullPointerException: " + nlpEx.getMessage());
        }  catch (Exception ex) {
            System.out.println("Cws0200WifiConverterInfo getInfo - Exception." + ex.getMessage());
            throw new FtpException(ex);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }

        // Every try got an empty reply.
        if (returnValue.isEmpty())
            throw new FtpException("Empty answer from the converter!");
        System.out.println(String.format("Cws0200WifiConverterInfo getInfo - return value1: %s.", returnValue.get(0)));

        return returnValue;
    }



    public final int toModeCode(String stringMode) {
        // Matching ignores case and surrounding spaces; an unknown mode text gives 0.
        switch (stringMode.trim().toLowerCase()) {
            case ("infrastructure dhcp"):
                return 4;
            case ("ad-hoc"):
                return 1;
            case ("infrastructure"):
                return 2;
            case ("hotspot/ap"):
                return 3;
            default:
                return 0;
        }
    }
}
