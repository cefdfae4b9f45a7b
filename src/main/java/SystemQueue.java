/*
 * Keeps read requests for the port's UI elements in a high and a low priority queue and sends them
 * to the device in checksum-terminated frames. A once-per-second timer task gathers channels that
 * want reading, then builds a frame from their EPNP request elements. It keeps each sent element
 * in requestsEPNP until a reply segment is matched to it. The timer, the frame builder and the
 * reply handler share the three queues, lastRequestHI and the last-write fields. Start must run
 * before RefreshQueueManual, because only Start creates manager. When a reply is late past its
 * timeout, or the device is disconnected, every pending request is flushed as invalid.
 */
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SystemQueue 
{
	/**
	 * Milliseconds between refresh rounds; the constructor overwrites it with refresh_sec*1000, so
	 * 5 seconds gives 5000.
	 */
	int REFRESH=5000;
	/**
	 * Extra reply time allowed per sent element, added to REFRESH in the timeout check in run.
	 */
	int TIMEOUTitem=150;
	
	int ZPRACOVANI=0;
	
	Queue<DataMem> requestsHI;//fronta dotazu k precteni
	Queue<DataMem> requestsLOW;//fronta dotazu k precteni
	/**
	 * Elements already sent and awaiting replies, in send order; evaluateIncomingData matches
	 * replies against them from the head.
	 */
	Queue<ElementEPNP> requestsEPNP;//odeslane dotazy - cekaji na odpoved
	/**
	 * Set when a frame is sent and reset to 0 when the reply to its last element arrives; 0 means
	 * no frame is awaiting a reply.
	 */
	long lasttimeEpnpWrite;//cas posledniho poslani req
	int lastcountEpnpWrite;//pocet prvku v poslednim req
	ElementEPNP lastitemEpnpWrite;///posledni odeslani req
	
	private boolean bInit=false;
	/**
	 * Set by Restart so the next timer tick skips the REFRESH wait; run clears it once a refresh
	 * proceeds.
	 */
	private boolean bVynutitCteni=false;
	
	VisXPort port;
	Timer timer;
	
	/**
	 * Time of the last high refresh; 0 means run found high requests and skips rounds until this
	 * is set again.
	 */
	long lastRequestHI;
	long lastRequestLOW;

	String sumstring=""; //BUFFER
	
	manageQueue manager;//posilame ramec...po spusteni se vzdy provede dotaz + dotazy pri dokonceni ramce
	
	int frameInProgress=0;

	/**
	 * All three queues are created here as ConcurrentLinkedQueue.
	 */
	SystemQueue(VisXPort port,int refresh_sec)
	{
		this.port=port;
		REFRESH=(refresh_sec*1000);
		requestsHI=new ConcurrentLinkedQueue();
		requestsLOW=new ConcurrentLinkedQueue();
		requestsEPNP=new ConcurrentLinkedQueue();
		
		lasttimeEpnpWrite=0;
		lastcountEpnpWrite=0;
		lastitemEpnpWrite=null;
	}
	
	
	public int Start()
	{
		manager=new manageQueue();
		timer = new Timer();
		// Runs manager.run after 1 ms and then every 1000 ms on the Timer thread.
		timer.schedule(manager, 1, 1000);//kazdych 1 sekundu provede refresh
		// Backdated by REFRESH+1 so the first tick sees diff > REFRESH and refreshes at once.
		lastRequestHI=System.currentTimeMillis()-REFRESH-1;
		lastRequestLOW=lastRequestHI;
		// Restart does nothing until this is true.
		bInit=true;
		return 0;
	}
	
	
	public void setTimerREFRESH_LOW()
	{
		VisXPort.PrintTM("Nastavuji cas pro odpocitani REFRESH pauzy.");
		lastRequestLOW=System.currentTimeMillis();
	}
	
	
	public void setTimerREFRESH_HI()
	{
		VisXPort.PrintTM("Nastavuji cas pro odpocitani REFRESH pauzy.");
		lastRequestHI=System.currentTimeMillis();
	}
	
	
	public class manageQueue extends TimerTask 
	{
		/**
		 * Each tick checks the reply timeout, the paused, disconnected and REFRESH-wait cases,
		 * then queues fresh requests. It starts a frame only when no sent element is still
		 * awaiting its reply.
		 */
		public void run() 
		{
			//jestlize nemel prijout prislusny paket v timeoutu (precteny charakter nesouhlasi) - resetuj vsechny objekty
			VisXPort.PrintTM(">>>Timer:aktualizace pozadavku Hi Low");
			if (lasttimeEpnpWrite>0)// byl vyslan nejaky pozavek o data - je ve fronte
			{
				long t=1,timeouttest;
				// The allowed wait grows with frame size: with REFRESH 5000, TIMEOUTitem 150 and
				// 10 elements sent, the limit is 5000+1500 = 6500 ms.
				if ((t=System.currentTimeMillis()-lasttimeEpnpWrite)>(timeouttest=REFRESH+TIMEOUTitem*lastcountEpnpWrite))
				{
					VisXPort.PrintERROR("prekroceny timeout pro prijem dat"+String.valueOf(t)+"[ms] / "+String.valueOf(timeouttest)+"[ms]");
					// Flushes every queue and marks the pending elements invalid, then ends this
					// tick; the next tick can refresh at once, because ClearAllQueue backdates
					// lastRequestHI.
					ClearAllQueue();
					return;
				}
				else
				{
					VisXPort.PrintTM("INFO1:neprekrocent imeout mezi prijmem dat"+String.valueOf(t)+"[ms] / "+String.valueOf(timeouttest)+"[ms]");
				}
			}
			
			//pro vsechny elementy (i nadrazeny, ktery prepise data ze svych deti) posli dotaz na data k aktualizaci
			if (lastRequestHI==0)
			{
				VisXPort.Print("neni zpracovan posledni pozadavek v HI...");
				return;
			}
			
			if (port.isConnected()==false)//nejsme pripojeni
			{
				VisXPort.Print("nejsme pripojeni...NOT CONNECTED");
				return;
			}
			
			long diff = System.currentTimeMillis() - lastRequestHI;
			// A Restart sets bVynutitCteni and so skips this wait, but not the two checks above.
			if (bVynutitCteni==false && diff < REFRESH )//od posledniho zpracovani HI jeste neuplynul REFRESH
			{
				VisXPort.Print(String.format("Od posledniho zpracovani HI pouze %d",diff/1000));
				return;
			}
			
			
			bVynutitCteni=false;
			VisXPort.PrintTM("REFRESH:obejdu prvky, jestli nechteji neco precist.");
			
			if(RefreshQueueHI())//jakykoliv dotaz
			{
				// Pauses further rounds until lastRequestHI is set again, by setTimerREFRESH_HI,
				// ClearAllQueue or a disconnected CreateFrame.
				lastRequestHI=0;
			}
			
			// Its result is ignored, so low requests are gathered on every round that gets this
			// far.
			RefreshQueueLOW();
			
			
			VisXPort.Print("REFRESH ukoncen");
			
			
			if(requestsEPNP.isEmpty()==true)
			{
				VisXPort.Print("...evokuji vytvoreni ramce...");
				// High requests go first; either queue is sent without a limit on the element
				// count.
				if(requestsHI.isEmpty()==false)
				{
					CreateFrame(0,true);//(0=neomezuj pocet)
				}
				else
				{
					CreateFrame(0,false);//(0=neomezuj pocet)
				}
			}
		}

		
		public void SendInitFrame()
		{
			// Sends three "#00" frames, each committed on its own; nothing is sent if the
			// communicator is not connected.
			if (port.communicator.IsConnected==true)
			{
				port.communicator.send("#00");	port.communicator.commit();
				port.communicator.send("#00");	port.communicator.commit();
				port.communicator.send("#00");	port.communicator.commit();
			}
		}
		
		
		/**
		 * Builds the next frame only once every sent element has been answered. The high queue is
		 * drained with no count limit before the low queue, and low frames hold at most 30
		 * elements. frameInProgress drops to 0 only when all queues are empty.
		 */
		public void FinishFrame()
		{
			VisXPort.Print("/////////////////FinishFrame - prijata data jsou zpracovana//////////////////////");
			
			if (requestsEPNP.isEmpty()==false){VisXPort.Print(String.format("cekam na dalsi prijem - pocet cekajicich elementuEPNP:%d",requestsEPNP.size()));return;}
			
			
			//priorita zpracovani dat
			if (requestsHI.isEmpty()==false){VisXPort.Print("V seznamu HI jsou nevyrizene pozadavky...");CreateFrame(0,true);return;}			
			VisXPort.Print("Seznam HI je prazdny...");
			if (requestsLOW.isEmpty()==false){VisXPort.Print("V seznamu LOW jsou nevyrizene pozadavky...");CreateFrame(30,false);return;}			
			VisXPort.Print("Seznam LOW je prazdny...");
			
			frameInProgress = 0;
		}

		
		/**
		 * Drains only the queue chosen by high into one frame, appends the checksum string and
		 * sends it. Returns false only when the device is disconnected.
		 */
		public synchronized boolean CreateFrame(int maxCountEPNP,boolean high)
		{
			//Vytvor a posli ramec
			VisXPort.PrintTM("CreateFrame");

			int count=0;
			
			if (port.communicator.IsConnected==true)
			{
				// A new socket gets the three init frames before any request frame.
				if (port.communicator.IsNewSocket==true)
				{
					VisXPort.Print("Posilam inicializacni ramce #00");
					SendInitFrame();
					port.communicator.IsNewSocket=false;
				}
				
				if (requestsEPNP.isEmpty()==false)
				{
					//UZ EXISTUJE OPERACE PRO EPNP !!!!!!!
				}
			
				//zde posilame komplet ramec
							
				ElementEPNP lastreq=null;
				ElementEPNP req=null;
				String epnp="";		
				
				while ((req=GetElementEPNPForSend(high))!=null)
				{
					lastreq=req;
					count++;
					epnp=epnp+req.GetEPNP(ElementEPNP.EPNPPART.epnpAll);
					// The check runs after appending, so the element that crosses 994 characters
					// is still in the frame; the frame can exceed 994 before the checksum is
					// added.
					if (epnp.length()>994 || (maxCountEPNP>0 && count>=maxCountEPNP))//omezeni velikosti ramce a poctu EPNP
					{
						break;
					}
				}
				
				String str_sum;
				int sum=checksum(epnp);
				str_sum=port.getsumstring(sum);
				epnp=epnp+str_sum; 
			
				VisXPort.PrintTM("Obnova dat odesila(pocet:"+count+"len:"+epnp.length()+"):"+epnp);
				// Recorded even when send fails; the run timeout then flushes the queues if no
				// reply clears lasttimeEpnpWrite.
				lasttimeEpnpWrite=System.currentTimeMillis();
				lastcountEpnpWrite=count;
				lastitemEpnpWrite=lastreq;
				if (port.communicator.send(epnp)==true)
				{
					port.communicator.commit();
					frameInProgress=2;
				}
				else			
				{
					port.communicator.commit();
					frameInProgress=0;
				}
			}
			else
			{
				VisXPort.PrintTM("Zarizeni je odpojeno, k odeslani zadosti nedojde.");
				frameInProgress=0;
				ClearAllQueue();//odesleme error
				// Both timestamps are backdated so the first tick after reconnecting refreshes at
				// once.
				lastRequestHI=(System.currentTimeMillis()-REFRESH-1);
				lastRequestLOW=lastRequestHI;
				return false;
			}
			return true;//odeslano OK
		}
				
	}
	
	
	/**
	 * Takes the next EPNP element from the head DataMem of the chosen queue and records it in
	 * requestsEPNP as sent. The DataMem is removed only when it has no more elements. Returns null
	 * when the queue is empty or the head gives no element, which ends the frame loop in
	 * CreateFrame.
	 */
	public ElementEPNP GetElementEPNPForSend(boolean high)
	{
		ElementEPNP element=null;
		if (high)
		{
			DataMem req=requestsHI.peek();
		
			if (req!=null)
			{
				element=req.GetNextElementEPNP();
				if (element!=null)
				{
					requestsEPNP.add(element);
				}
				
				if (req.IsNextElement()==false)
				{
					req=requestsHI.poll();//uz nema dalsi elementy
					// lastInQueue is set on the DataMem whose removal empties the queue.
					if (requestsHI.isEmpty()==true){req.lastInQueue=true;}//vsechno ve fronte je zpracovano (teprve ted s poslednim elementem)
				}
				
				return element;
			}
		}
		else
		{
			DataMem req=requestsLOW.peek();
		
			if (req!=null)
			{
				element=req.GetNextElementEPNP();
				if (element!=null)
				{
					requestsEPNP.add(element);
				}
				
				if (req.IsNextElement()==false)
				{
					req=requestsLOW.poll();//uz nema dalsi elementy
					if (requestsLOW.isEmpty()==true){req.lastInQueue=true;}//vsechno ve fronte je zpracovano (teprve ted s poslednim elementem)
				}
				
				return element;
			}
		}
		return null;//nemame dalsi req
	}


	

	//nastaveno manualne
	public  void RefreshQueueManual(DataMem dataMem)
	{
		VisXPort.Print("RefreshQueueManual");
		dataMem.ResetEPNP();
		requestsHI.add(dataMem);
		//potrebuji odeslat
		
		manager.CreateFrame(0,true);	//nastaveno manualne	
		
		//potrebuji zahodit aktualni
		Restart();
	}


	
	/**
	 * Walks every element in port.listArrayMyBase and every channel of each one. Each DataMem
	 * offered for high priority reading is reset and queued. Returns true if the high queue is
	 * non-empty afterwards, including requests queued earlier.
	 */
	public boolean RefreshQueueHI()
	{
		System.out.println("---RefreshQueueHI---");
		
		//Vytvari jednotlive prvky, ktere ji chteji champat a zarazuje je do fronty
		//Prepise data
		
		
		port.listArrayMyBase.resetPosition();
		MyBase prvek;
		int pocetkanalu;
		
		while((prvek=port.listArrayMyBase.getNextPrvek())!=null)
		{
			if (prvek.mujID==100)
			{
				prvek.mujID=prvek.mujID;
			}
			
			pocetkanalu=prvek.getPocetKanalu();

			System.out.print(prvek.getNameWithID());
			
			for (int kanal=0;kanal<pocetkanalu;kanal++)
			{
				DataMem dataMem=prvek.GetNextChannelForRead(kanal,DataMem.PRIORITY.priorityHI);
				if (dataMem!=null)
				{
					dataMem.ResetEPNP();
					requestsHI.add(dataMem);
				}
			}
		}
		
		VisXPort.Print(String.format("pocet pozadavku:%d",requestsHI.size()));
		return (requestsHI.isEmpty()==false);
	}

			
			
			
			
			

	/**
	 * Same walk as RefreshQueueHI, but asks for low priority channels and fills requestsLOW.
	 */
	public boolean RefreshQueueLOW()//pripoji data do fronty - provadi je v alternativim
	{
		System.out.println("---RefreshQueueLOW---");
		
		//Vytvari jednotlive prvky, ktere ji chteji champat a zarazuje je do fronty
		//Prepise data
		
		port.listArrayMyBase.resetPosition();
		MyBase prvek;
		int pocetkanalu;
		
		while((prvek=port.listArrayMyBase.getNextPrvek())!=null)
		{
			pocetkanalu=prvek.getPocetKanalu();
			
			for (int kanal=0;kanal<pocetkanalu;kanal++)
			{
				DataMem dataMem=prvek.GetNextChannelForRead(kanal,DataMem.PRIORITY.priorityLOW);
				if (dataMem!=null)//vraci null, dokud není uz vsechno vycteno
				{
					dataMem.ResetEPNP();
					requestsLOW.add(dataMem);
				}
			}
		}

		VisXPort.Print(String.format("pocet pozadavku:%d",requestsLOW.size()));
		
		return (requestsLOW.isEmpty()==false);
	}
	
	
	/**
	 * Returns 1 when the two hex digits after the first '#' equal checksum of all text before it,
	 * and 0 otherwise. For "AB#83", 65+66 = 131 = 0x83, so it returns 1. No '#', or a parse or
	 * index error, also gives 0.
	 */
	public  int validateIncomingData(String data)//integrita dat a tabulek....;
	{	
		
		try 
		{
			
			if( data.indexOf("#")>-1)
			{
				int crc= Integer.parseInt( data.substring(data.indexOf("#")+1,data.indexOf("#")+3) ,16);
				
				if(checksum(data.substring(0,data.indexOf("#")))!=crc)
				{
					System.out.println(VisXPort.printTime()+" Kontrolni soucet nesouhlasi. Zahazuji prichozi data.");
					return 0;
				}
			}	
			else
			{
				System.out.println(VisXPort.printTime()+" Data neprisla s kontrolnim souctem.");
				return 0;
			}
		}
		catch(Exception e)
		{
			System.out.println("Error: "+e);
			return 0;
		}
		return 1;
	}
		
	 public String fillInAddressation(String data)
	{
		String data2="";
		String address="";
		boolean foundaddress=false;
		
		
		for(int i=0; i<data.length();i++)
		{
			
			if(data.charAt(i)=='@')
			{
				// The three-character address is kept aside, not copied here; the next two
				// characters are dropped through the foundaddress and i++ steps below.
				address=data.substring(i, i+3);
				foundaddress=true;
			}
			
			else if(data.charAt(i)=='*' || data.charAt(i)=='!')
			{
				int cmd = Integer.parseInt(data.substring(i+1, i+3),16);
				if(cmd>21 && cmd<28)
				{
					data2+=(":"+data.charAt(i));
				}
				else
				{
				data2+=(":"+address+data.charAt(i));
				}
			}
			else
			{
				if(!foundaddress)
				{
					data2+=data.charAt(i);	
				}
				else
				{
					i++;
					foundaddress=false;
				}
			}
			
		}
		// Every segment starts with ':', so the first one would give an empty field when split.
		if (data2.isEmpty()==false && data2.charAt(0)==':')
		{
			data2=data2.substring(1);//remove first element
		}
		return data2;
	}
	
	
	 /**
	  * Always returns 0; the result is seen only through setValid and setUnvalid on the sent
	  * elements.
	  */
	 public synchronized int evaluateIncomingData(String data)
	{
		if (requestsEPNP.isEmpty()==true){VisXPort.PrintERROR("ve fronte elementEPNP nejsou zadne nezpracovane zadosti.Zahazuji prichozi zpravu:"+data);return 0;}//nic necekam
		
		int i=0;
		
		ElementEPNP elementEPNP;
		
		if (data.isEmpty()) return 0;
		
		String[] poleEPNP;

		poleEPNP=data.split(":");
		
		//prijata data - pole EPNP
		
		//i kdyz prisly dva elementy spolu
		
		for (i=0;i<poleEPNP.length;i++)//teprve pro kazdy jednotlivy charakter vyhledej EPNP
		{
			if (poleEPNP[i].length()==0) continue;//prvky maji po spojeni prazdny prvek
			
			// Segments containing "*6E" are skipped without using up a sent element.
			if(poleEPNP[i].indexOf("*6E")>-1)
			{
				//odpovedi *6E se preskakuji
			}
			else 
			{
				// Replies are taken to come in send order: sent elements ahead of the one that
				// matches are marked invalid and dropped. A segment that matches none drains the
				// whole queue.
				while ((elementEPNP=requestsEPNP.poll())!=null)//bereme pokracujem dal ze seznamu -nemohli bychom vedet na ktery jsme anwsered
				{
					String request=elementEPNP.GetEPNP(ElementEPNP.EPNPPART.epnpDotaz);
					
					System.out.println("ElementEPNP:*"+request);
					
					// '!' marks an error reply, so it is turned into '*' before looking for the
					// request text.
					if(poleEPNP[i].replaceAll("!", "*").indexOf(request)>-1)
					{
						System.out.println("OK:Nalezena odpověď:"+poleEPNP[i]);
						
						if (lastitemEpnpWrite==elementEPNP)
						{
							System.out.println("TIMEOUT: mazu - prisel posledne odeslany");
							// The reply to the frame's last element clears the timeout that run
							// checks.
							lasttimeEpnpWrite=0;
						}

						if (poleEPNP[i].indexOf("!")==-1)//odpoved bez chyby ("!" oznacuje chybu)
						{
							elementEPNP.setValid(poleEPNP[i]);
						}
						else
						{
							elementEPNP.setUnvalid(poleEPNP[i],false);//odpoved s chybou
						}

						break;
					}
					
					VisXPort.PrintERROR(String.format("NENALEZENA odpovídající odpověď: %s : %s",poleEPNP[i],request));
					
					elementEPNP.setUnvalid(null,false);//neplatna odpoved
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Sum of the character codes kept to the low 8 bits after each step, in the range 0..255; for
	 * example "AB" gives 131.
	 */
	public synchronized int checksum(String data)
	{
		int i;
		short sum=0;
			
		for(i=0;i<data.length();i++)
		{
			sum+=data.charAt(i);
			sum=(short)(sum & 255);
		}
			
		return sum;
	}
	
	/**
	 * "temperature" must match exactly; the other types are found by substring in the order word,
	 * byte, long, float, so "unsigned word.1" goes to parseWord. Any other type gives 0.
	 */
	public synchronized double parseDataType(String data, String datatype)
	{
		if(datatype.compareTo("temperature")==0)
		{
			return parseTemperature(data);
		}
		else if(datatype.indexOf("word")>-1)
		{
			return parseWord(data,datatype);
		}
		else if(datatype.indexOf("byte")>-1)
		{
			return parseByte(data,datatype);
		}
		else if(datatype.indexOf("long")>-1)
		{
			return parseLong(data,datatype);
		}
		else if(datatype.indexOf("float")>-1)
		{
			return parseFloat(data);
		}
		
		return 0;
		
	}
	
	public synchronized double parseTemperature(String data)
	{
		int x;
		double z;
		
		if(data.length()==4)
		{
			x=Integer.parseInt(data, 16);
			z=x;
			// Four hex digits, offset and scaled: "0BB8" = 3000 gives (3000-2732)/10 = 26.8.
			z=(z-2732)/10;
		}
		else
		{
			z=0;
			System.out.println(VisXPort.printTime()+" Typ teplota by mel mit delku 4, prijata data maji delku:"+data.length());
		}

		return z;
	}
	
	public synchronized double parseWord(String data,String datatype)
	{
		double x;

		if(data.length()==4)
		{
			if(datatype.indexOf("unsigned")>-1)
			{
				x=Integer.parseInt(data, 16);
			}
			else
			{
				x=Integer.parseInt(data, 16);
				// Two's complement: a first hex digit above 7 means negative, so "FFFE" = 65534
				// gives -2.
				if(Integer.parseInt(data.substring(0, 1), 16)>7)
				{
					x-=65536;
				}
			}
			
			if(datatype.indexOf(".")>-1)
			{
				int rad;
				// Decimal places come after '.' and are parsed as hex: "word.2" divides by 100,
				// and "word.A" divides by 10^10.
				rad=Integer.parseInt(datatype.substring(datatype.indexOf(".")+1), 16);
				x/=Math.pow(10, rad);
			}
		}
		else
		{
			x=0;
			System.out.println(VisXPort.printTime()+" Typ word by mel mit delku 4, prijata data maji delku:"+data.length());
		}

		return x;
	}
	
	public synchronized double parseByte(String data,String datatype)
	{
		double x;

		if(data.length()==2)
		{
			if(datatype.indexOf("unsigned")>-1)
			{
				x=Integer.parseInt(data, 16);
			}
			else
			{
				x=Integer.parseInt(data, 16);
				if(Integer.parseInt(data.substring(0, 1), 16)>7)
				{
					// "F0" = 240 gives 240-256 = -16 when signed.
					x-=256;
				}
			}
			
			if(datatype.indexOf(".")>-1)
			{
				int rad;
				rad=Integer.parseInt(datatype.substring(datatype.indexOf(".")+1), 16);
				x/=Math.pow(10, rad);
			}
		}
		else
		{
			x=0;
			System.out.println(VisXPort.printTime()+" Typ byte by mel mit delku 2, prijata data maji delku:"+data.length());
		}

		return x;
	}
	
	public synchronized double parseLong(String data,String datatype)
	{
		double x;
		
		
		if(data.length()==8)
		{
			
			if(datatype.indexOf("unsigned")>-1)
			{
				x=Long.parseLong(data, 16);
			}
			else
			{
				x=Long.parseLong(data, 16);
				if(Integer.parseInt(data.substring(0, 1), 16)>7)
				{
					// "FFFFFFFF" gives 4294967295-4294967296 = -1 when signed.
					x-=4294967296d;
				}
			}
			
			if(datatype.indexOf(".")>-1)
			{
				int rad;
				rad=Integer.parseInt(datatype.substring(datatype.indexOf(".")+1), 16);
				x/=Math.pow(10, rad);
			}
		}
		else
		{
			x=0;
			System.out.println(VisXPort.printTime()+" Typ long by mel mit delku 8, prijata data maji delku:"+data.length());
		}
		System.out.println("Check:"+(long)x+" :"+datatype);
		return x;
	}
	
	public synchronized  double parseFloat(String data)
	{
		double x;
	
		if(data.length()==8)
		{
			 // The eight hex digits are read as IEEE 754 single-precision bits, so "3F800000"
			 // gives 1.0.
			 x=Float.intBitsToFloat((int)Long.parseLong(data,16));
		}
		else 
		{
			x=0;
			System.out.println(VisXPort.printTime()+" Typ float by mel mit delku 8, prijata data maji delku:"+data.length());
		}
		
		return x;
	}
	
	
	
	/**
	 * Puts the request's object into error state when its class name contains one of the five
	 * names listed; the object is then cast to MyBase. Other objects are left unchanged, and the
	 * result is always 0.
	 */
	public synchronized int evaluateErrorType(String data,  Request req)//nastavi chybovy stav prvku podle typu objektu
	{
		data="*"+data.substring(1, data.length());//znak "!" na "*"
		
		
		Object obj=req.obj;
		String classname=obj.getClass().getName();
		
		// MySlider.java MyProgressBar.java  MyMonitor.java MyLabelMulty.java   (MyButton.java)
		
		if(classname.indexOf("MySlider")>-1 )
		{
			MyBase mybase=(MyBase)obj;
			mybase.setErrorState(true);
		}
		if(classname.indexOf("MyProgressBar")>-1 )
		{
			MyBase mybase=(MyBase)obj;
			mybase.setErrorState(true);
		}
		if(classname.indexOf("MyMonitor")>-1 )
		{
			MyBase mybase=(MyBase)obj;
			mybase.setErrorState(true);
		}
		if(classname.indexOf("MyLabelMulty")>-1 )
		{
			MyBase mybase=(MyBase)obj;
			mybase.setErrorState(true);
		}
		if(classname.indexOf("MyButton")>-1 )
		{
			MyBase mybase=(MyBase)obj;
			mybase.setErrorState(true);
			
			return 0;
		}
		
		return 0;
	}
	
	
	
	
	/**
	 * Counts non-overlapping matches: "aaaa" with "aa" gives 2. An empty searchFor gives 0.
	 */
	public int count(String base, String searchFor)
	{
		int len = searchFor.length();
		int result = 0;
		if (len > 0)
		{
			int start = base.indexOf(searchFor);
			while (start != -1)
			{
				result++;
				start = base.indexOf(searchFor, start+len);
			}
		}
		
		return result;
	}

	
	/**
	 * Hands each queued DataMem back to its parent's ProcessData and marks every sent element
	 * invalid with the communicator's errorSUM flag. It then backdates lastRequestHI so the next
	 * tick refreshes at once, and clears the last-write fields so no timeout is pending.
	 */
	private void ClearAllQueue()//reset kompletnich front
	{
		System.out.println(".........RESET vsech pozadavku.........");
		
		//uvolni prvky z fronty requestsHI a jednotlive rozesli na nastaveni neaktualnich hodnot
		DataMem dataMem;
		
		while ((dataMem=requestsHI.poll())!=null)
		{
			dataMem.getParentBase().ProcessData(dataMem);//UNVALID
		}

		while ((dataMem=requestsLOW.poll())!=null)
		{
			dataMem.getParentBase().ProcessData(dataMem);//UNVALID
		}
		
		
		//uvolni zbyle prvky a nastaveni neaktualnich hodnot
		ElementEPNP elementEPNP=null;
		
		int i=0;
		
		System.out.println("Nastavit UnValid");
		
		while ((elementEPNP=requestsEPNP.poll())!=null)
		{
			System.out.println(String.format("I:%d",i++));
			elementEPNP.setUnvalid(null,port.communicator.errorSUM);
		}
		
		System.out.println(".......................................");
		
		frameInProgress=0;
		lastRequestHI=(System.currentTimeMillis()-REFRESH-1);
		
		lasttimeEpnpWrite=0;//cas posledniho poslani req
		lastcountEpnpWrite=0;//pocet prvku v poslednim req
		lastitemEpnpWrite=null;///posledni odeslani req
	}
	
	
	public void Restart()
	{
		if (bInit==false){return;}

		VisXPort.PrintTM("RESTART:---------------------------------------------------------------");
		
		bVynutitCteni=true;
	}
	
			
}
