/*
 * Class in the server package that declares no fields or methods.
 */
package ru.dz.roomteem.net.server;

public class SendList {

}
