package com.ea.pqrs;

import javax.microedition.midlet.MIDlet;

import unnamed.GameHost;

/**
 * Entry point: each lifecycle call from the device is forwarded to a single GameHost built in the
 * constructor.
 */
public class pqrsmidlet extends MIDlet
{
    public static pqrsmidlet instance = null;       // static instance for callback

    public static GameHost host = null;             // platform abstraction layer


    /////  PUBLIC METHODS  /////

    //
    // Constructor
    //
    public pqrsmidlet()
    {
        // Set before the host is built so code reached from the GameHost constructor can use this
        // static reference.
        instance = this;

        host = new GameHost();
    }


    /////  MIDLET IMPLEMENTATION  /////

    //
    // startApp() - Called when the application starts.
    //
    public void startApp()
    {
        System.out.println("*************** Symbols work!  Nyar!!");
        host.start();
    }


    //
    // pauseApp() - Called when the application is swapped or the user exits.
    //
    public void pauseApp()
    {
        host.hideNotify();
    }


    //
    // destroyApp( boolean ) - Called when the application exits.
    //
    public void destroyApp( boolean unconditional )
    {
        // Static call, so shutdown does not depend on the instance field being set.
        GameHost.shutdown();
    }
}
