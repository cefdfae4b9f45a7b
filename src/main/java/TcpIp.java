/*
 * Runs a background thread that keeps a TCP connection to a device open, reconnecting after
 * failures, and reads encoded text lines from it. The run loop switches between a connect phase,
 * which has a 10 s connect timeout and a 1 s pause after a failure, and a read loop. The read loop
 * polls the reader every 200 ms, decodes each line through Crypto and hands valid messages to the
 * VisXPort queue. Callers send through synchronized send methods, which encode the text byte by
 * byte, and commit ends a message. IsConnected is shared between the thread and the senders, and a
 * failed write asks VisXPort to restart TCP.
 */
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

public class TcpIp extends Thread
{
	/**
	 * Static counter shared by all instances; each constructor takes the next value to build a log
	 * prefix such as "S0", then "S1".
	 */
	private static int intPosledniVlakno = 0;
	String mojeVlakno;

	protected Socket mySocket = null;
	protected DataOutputStream myDataOutputStream = null;
	protected BufferedReader myBufferedReader = null;
	/**
	 * Set by run after the connect and stream setup succeed; send writes nothing while this is
	 * false.
	 */
	boolean IsConnected = false;
	boolean IsNewSocket = false;
	/**
	 * Condition of both the outer reconnect loop and the inner read loop; once it is false, run
	 * closes the socket and returns.
	 */
	boolean mainloop = true;

	InetAddress Ip;
	int Port;
	VisXPort myVisXPort;

	/**
	 * True after a decoded line starts with NAK (char 21), false after any other non-empty line.
	 */
	boolean errorSUM;

	public TcpIp(InetAddress ipa, int port, VisXPort xport)
	{
		Ip = ipa;
		Port = port;
		mySocket = null;
		myVisXPort = xport;
		errorSUM = false;
		IsConnected = false;

		mojeVlakno = "S" + Integer.toString(intPosledniVlakno++);
	}

	private void PrintTM(String msg)
	{
		VisXPort.PrintTM(mojeVlakno + ": " + msg);
	}

	private void Print(String msg)
	{
		VisXPort.Print(mojeVlakno + ": " + msg);
	}

	/**
	 * Synchronized with send, so a close cannot interleave with a write; if close throws, mySocket
	 * keeps the old socket.
	 */
	public synchronized void disconnect()
	{
		PrintTM("Disconnect - zavirani socketu:");
		if (mySocket == null)
			return;
		try
		{
			mySocket.close();
			mySocket = null;
		}
		catch (IOException e)
		{
			VisXPort.PrintERROR("chyba pri zavirani socketu:" + e.toString());
		}
	}

	/**
	 * On any write or flush exception, logs the error, calls RestartTCP and returns false; when
	 * not connected, returns false without writing.
	 */
	public synchronized boolean send(byte[] temp)
	{
		if (IsConnected)
		{
			try
			{
				myDataOutputStream.write(temp, 0, temp.length);

				myDataOutputStream.flush();
				return true;
			}
			catch (Exception ex)
			{
				VisXPort.PrintERROR("chyba pri odesilani dat(" + ex.toString() + ")");
				myVisXPort.RestartTCP();
				return false;
			}
		}
		else
		{
			PrintTM(" Zarizeni neni pripojeno.");
			return false;
		}

	}

	/**
	 * Each char is cast to byte, which keeps its low 8 bits, and then encoded by Crypto.CodeByte,
	 * so "AB" becomes two encoded bytes.
	 */
	public synchronized boolean send(String given)
	{
		int length = given.length();
		byte[] retvalue = new byte[length];
		char c[] = new char[length];

		given.getChars(0, length, c, 0); // get a chars
		for (int i = 0; i < length; i++)
		{
			retvalue[i] = Crypto.CodeByte((byte) c[i]);
		}

		return send(retvalue);
	}

	/**
	 * The carriage return is encoded like any other char; Crypto.CryptOutReset is called only
	 * after it has been written.
	 */
	public synchronized void commit()
	{
		send("\r");
		Crypto.CryptOutReset();
	}

	@Override
	public void run()
	{

		Socket s1 = null;
		long timeStart = 0;

		// nastaveni Priority S1
		setPriority(MAX_PRIORITY);

		while (mainloop)
		{
			if (!IsConnected)
			{
				try
				{
					if (myVisXPort.showipmode > 0)
						PrintTM("Oteviram SOCKET IP:" + Ip.getHostAddress() + " port:" + Port);
					else
						PrintTM("Oteviram SOCKET");

					String ipAdress = Ip.getHostAddress();

					timeStart = System.currentTimeMillis();

					// A new socket is made for each attempt and stored in mySocket below, even
					// when the connect fails.
					s1 = new Socket();

					SocketAddress sa = new InetSocketAddress(ipAdress, Port);

					// wait max 10 seconds for connection
					s1.connect(sa, 10000);
					PrintTM("SOCKET OTEVREN (ustanoveni spojeni trvalo:" + (System.currentTimeMillis() - timeStart)
									+ "[ms])");
					IsConnected = true;
					IsNewSocket = true;
				}
				catch (SocketTimeoutException e)
				{
					IsConnected = false;
					VisXPort.PrintERROR("Chyba pri otevirani SOCKETu  (SocketTimeoutException)>> " + e.getMessage()
									+ "<<");
					try
					{
						sleep(1000);
					}
					catch (Exception e1)
					{
					}
				}
				catch (IOException e)
				{
					IsConnected = false;
					VisXPort.PrintERROR("Chyba pri otevirani SOCKETu >> (IOException)" + e.getMessage() + "<<");
					try
					{
						sleep(1000);
					}
					catch (Exception e1)
					{
					}
				}
				catch (IllegalArgumentException e)
				{
					IsConnected = false;
					VisXPort.PrintERROR("Chyba parametru pri praci se SOCKETEM (IllegalArgumentException)>> "
									+ e.getMessage() + "<<");
					try
					{
						sleep(1000);
					}
					catch (Exception e1)
					{
					}
				}
				catch (SecurityException e)
				{
					VisXPort.PrintERROR("Chyba SECURITY pri otevirani SOCKETu (SecurityException):" + e.getMessage());
					try
					{
						sleep(1000);
					}
					catch (Exception e1)
					{
					}
				}

				// Subtracts the 1000 ms pause that follows a failed attempt from the logged
				// duration.
				if (!IsConnected)
					PrintTM("SOCKET NEOTEVREN (ustanoveni spojeni prekrocilo:" + (System.currentTimeMillis() - timeStart - 1000)
									+ "[ms])");

				mySocket = s1;

				myVisXPort.ShowDISCONNECTED(!IsConnected);
				// Create the input and output streams
				if (IsConnected)
				{
					try
					{
						myBufferedReader = new BufferedReader(new InputStreamReader(mySocket.getInputStream()));
						// The 4000 ms read timeout bounds readLine; a line with no terminator is
						// caught as a timeout, and the text read so far is kept.
						mySocket.setSoTimeout(4000);
					}
					catch (Exception ex)
					{
						IsConnected = false;
						VisXPort.PrintERROR("chyba pri vytvareni vstupniho datoveho toku.");
					}
					try
					{
						myDataOutputStream =
										new DataOutputStream(new BufferedOutputStream(mySocket.getOutputStream()));
					}
					catch (Exception ex)
					{
						IsConnected = false;
						VisXPort.PrintERROR("chyba pri vytvareni vystupniho datoveho toku.");
					}
				}

			} // if !IsConnected
			else
			{ // isConnected
				// Hides the disconnected indicator each time the connected branch is entered.
				myVisXPort.DisconnectedInfo.setVisible(false);
				PrintTM("*********************OK - pripojeno k zarizeni*****************************");
				try
				{
					while (mainloop)
					{
						// The first char read replaces the "A" placeholder, and readLine adds the
						// rest; for input "OK#pw\r\n", read gives 'O' and str becomes "OK#pw". A
						// CR, LF or -1 at the start is skipped.
						String str = "A";
						if (myBufferedReader.ready())
						{
							Print("test02");
							int znak = myBufferedReader.read();
							System.out.println("test03");
							if (znak == -1)
								continue;
							if (znak == 13)
								continue; // cek na \r
							if (znak == 10)
								continue; // cek na \n
							Print("test04");
							str = str.replace('A', (char) znak);
							try
							{
								Print("test05");
								str += myBufferedReader.readLine();
								Print("test06");
							}
							catch (java.net.SocketTimeoutException e)
							{
								VisXPort.PrintERROR("timeout cteni socketu");
							}
							if (str.compareTo("") != 0)
							{

								Print("test07a");
								// decrypt the data
								str = Crypto.DecodeString(str);
								Print("test07");
								// test na NACK
								if (str.charAt(0) == 21)
								{
									VisXPort.PrintERROR("Prijata data:NAK - ERROR HESLO");
									errorSUM = true;
								}
								else
								{
									PrintTM(" Prijata data:" + str);
									errorSUM = false;
								}

								// pridej info do fronty
								if (myVisXPort.queue.validateIncomingData(str) == 1)
								{
									// Only when validation returns 1, the text from "#" onward is
									// cut ("OK#pw" becomes "OK"), addressing is filled in, the
									// message is evaluated and the frame is finished.
									Print("test08");
									// oriznuti hesla ze zpravy
									str = str.substring(0, str.indexOf("#"));
									// doplneni kontrolnich vysilaci za POS
									str = myVisXPort.queue.fillInAddressation(str);
									// odeslani zpravy k analyze
									myVisXPort.queue.evaluateIncomingData(str);
									str = null;
									// vypsani bitmapy plovoucich oken
									myVisXPort.queue.manager.FinishFrame();
								}
							}

						}

						try
						{
							// ready() does not block, so this pause limits polling to about five
							// passes a second.
							sleep(200);
						}
						catch (Exception e)
						{
						}
					}
				}
				catch (java.io.IOException ex)
				{
					// An IOException ends the inner loop; with IsConnected false, the next outer
					// pass reconnects.
					VisXPort.PrintERROR("Spojeni ztraceno, zkousim znovu navazat.");
					IsConnected = false;
					disconnect();
					myVisXPort.DisconnectedInfo.setVisible(true);
				}
			}
		}
		disconnect();
		Print("test0 KONEC");
	}
}
