/*
 * Streams the lines of text files to the pull-based multi-series reader through a background
 * thread and a small shared queue. With sorting on, the constructor first builds a time-tick
 * histogram and splits the input into temporary partition files by tick range. It then sorts each
 * partition and passes the sorted paths, in partition order, to the reader thread. poll starts
 * that thread on first use and returns an iterator that drains the queue while holding queueLock,
 * and the thread waits on queueDrained whenever the queue is full.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.Utils;
import com.ibm.research.time_series.core.io.partitioner.Histogram;
import com.ibm.research.time_series.core.io.partitioner.HistogramTimeSeriesPartitioner;
import com.ibm.research.time_series.core.io.partitioner.TSPartitionerUtils;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class FilePullStreamMultiTimeSeriesReader<K, T> extends PullStreamMultiTimeSeriesReader<String, K, T>
{

	private UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> parseFunction;
	private Thread readerThread;
	Queue<String> lineQueue;
	/**
	 * Set only after every file has been read without error; volatile so that isFinished sees it
	 * from another thread.
	 */
	private volatile boolean finished;
	private boolean started;
	/**
	 * Set by the reader thread when a file cannot be opened or read. poll throws it to the caller.
	 */
	private volatile RuntimeException failure;

	/**
	 * Number of lines the queue may hold before the reader thread waits; taken from the
	 * maxQueueSize system property, default 1, and read once when the class loads.
	 */
	private static final int maxQueueSize = System.getProperty("maxQueueSize") != null ? Integer.parseInt(System.getProperty("maxQueueSize")) : 1;

	Condition queueDrained;
	/**
	 * Held by the consumer from poll until hasNext finds the queue empty; the reader thread must
	 * take it before waiting, so a full queue keeps that thread blocked until the batch is
	 * drained.
	 */
	Lock queueLock;
	/**
	 * When true, the reader thread deletes each file after reading it, since those files are
	 * temporary sorted partitions.
	 */
	private boolean sortBeforeRead; 
	
	public FilePullStreamMultiTimeSeriesReader(List<String> filePaths, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> parseFunction, boolean sortBeforeRead)
	{
		this.parseFunction = parseFunction;
		lineQueue = new ConcurrentLinkedQueue<>();
		finished = false;
		started = false;
		queueLock = new ReentrantLock();
		queueDrained = queueLock.newCondition();
		
		if (sortBeforeRead) {
			this.sortBeforeRead = true;
			
			long inputFileSizeBytes = filePaths.stream().mapToLong(path -> {
				// assume length of timestamp : 4 ( longs )  
				// base64 version : 30 characters per timestamp
				// as an estimate multiply input file size by these numbers
				int multiplyFactor = (Utils.getTextFileType(path) > 0) ? 30 : 4;
				return new File(path).length() * multiplyFactor;
			}).sum();
			
			long maxMemoryBytes = Runtime.getRuntime().maxMemory();
			// Bins default to four times the number of heap-sized chunks the estimate needs; for
			// example, a 6 GB estimate with a 4 GB heap gives ceil(1.5) = 2, shifted left by 2 = 8
			// bins.
			int numBins = System.getProperty("numBinsForSorting") != null ? Integer.parseInt(System.getProperty("numBinsForSorting")) :   (int) Math.ceil(((double)inputFileSizeBytes)/maxMemoryBytes) << 2;
			// With the same numbers, 4 GB * 8 / 6 GB / 4 = 1.33, rounded up to 2 sort threads.
			int parallism = (int) Math.ceil(maxMemoryBytes*1.0*numBins /(inputFileSizeBytes)/4.0);		

			Histogram histogram = new Histogram(numBins);
			String tmpDir = System.getProperty("java.io.tmpdir");
			if (!tmpDir.endsWith("/")) {
				tmpDir = tmpDir+"/";
			}
			// Maps a line to its time tick, or to empty when parseFunction rejects the line; the
			// histogram and the partitioner both place lines by this value.
			Function<String,OptionalLong> tsIdentifierFunc = line -> parseFunction.evaluate(line).map(keyedTs -> OptionalLong.of(keyedTs.right.getTimeTick())).orElse(OptionalLong.empty());

			try {
				histogram.init(filePaths, tsIdentifierFunc);
				HistogramTimeSeriesPartitioner htp = new HistogramTimeSeriesPartitioner(histogram, tsIdentifierFunc);
				String uuid = UUID.randomUUID().toString();
				List<String> partitionedFiles = htp.partition(filePaths, tmpDir + uuid + ".", ".out");
				
				List<String> sorted;
				Pattern pattern = Pattern.compile("\\d+\\.out\\.sorted$");
				
				
				// Running the parallel stream inside a dedicated ForkJoinPool makes it use the
				// computed parallelism instead of the common pool.
				if (System.getProperty("parallelSort") != null && Boolean.parseBoolean(System.getProperty("parallelSort"))) {
					ForkJoinPool forkJoinPool = new ForkJoinPool(parallism);
					Callable<List<String>> callable = () -> {
						return partitionedFiles.parallelStream().map(f -> {
							String outPath = f + ".sorted";
							try {
								String sortedPath = TSPartitionerUtils.sort(f, outPath);
								// The unsorted partition is deleted once its sorted copy exists;
								// the reader thread deletes the sorted copy after reading it.
								new File(f).delete();
								return sortedPath;
							} catch (IOException e) {
								throw new UncheckedIOException(e);
							}
						}).sorted(Comparator.comparing(k -> {
							Matcher m = pattern.matcher(k);
							m.find();
							return Integer.parseInt(m.group().split("\\.")[0]);
						})).collect(Collectors.toList());
					};
					sorted = forkJoinPool.submit(callable).get();
				} else {
					sorted = partitionedFiles.stream().map(f -> {
						String outPath = f + ".sorted";
						try {
							String sortedPath = TSPartitionerUtils.sort(f, outPath);
							new File(f).delete();
							return sortedPath;
						} catch (IOException e) {
							throw new UncheckedIOException(e);
						}
					}).sorted(Comparator.comparing(k -> {
						Matcher m = pattern.matcher(k);
						m.find();
						return Integer.parseInt(m.group().split("\\.")[0]);
					})).collect(Collectors.toList());
				} 
				createReaderThread(sorted);
			} 
			catch (IOException | InterruptedException | ExecutionException e) {
				e.printStackTrace();
				throw new IllegalStateException("Sorting the input files failed", e);
			}
		} 
		else {
			this.sortBeforeRead = false;	// redundant
			createReaderThread(filePaths);
		}
	}

	public FilePullStreamMultiTimeSeriesReader(String filePath, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> parseFunction, boolean sortBeforeRead)
	{
		this(Collections.singletonList(filePath), parseFunction, sortBeforeRead);
	}
	
	public FilePullStreamMultiTimeSeriesReader(String filePath, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> parseFunction)
	{
		this(Collections.singletonList(filePath), parseFunction, false);
	}

	public FilePullStreamMultiTimeSeriesReader(List<String> filePaths, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> parseFunction)
	{
		this.parseFunction = parseFunction;
		lineQueue = new ConcurrentLinkedQueue<>();
		finished = false;
		started = false;
		queueLock = new ReentrantLock();
		queueDrained = queueLock.newCondition();
		sortBeforeRead = false;
		createReaderThread(filePaths);
	}
	
	/**
	 * Builds, but does not start, the thread that copies each file's lines, in list order, into
	 * lineQueue.
	 */
	private void createReaderThread(List<String> filePaths) {			
		readerThread = new Thread(() -> {
			String fp;
			try 
			{
				for (Iterator<String> it = filePaths.iterator(); it.hasNext(); )
				{
					fp = it.next();
					try (BufferedReader reader = new BufferedReader(new InputStreamReader(Utils.inferInputStream(fp))))
					{
					String nextLine;
					while ((nextLine = reader.readLine()) != null)
					{
						// Once the queue is full, the thread blocks on queueLock while a batch is
						// drained, then waits on queueDrained until a later hasNext finds the
						// queue empty and signals.
						if (lineQueue.size() >= maxQueueSize) 
						{
							try 
							{
								queueLock.lock();
								queueDrained.await();
							}
							catch (InterruptedException e) 
							{
								e.printStackTrace();
							} 
							finally 
							{
								queueLock.unlock();
							}								
						}

						lineQueue.add(nextLine);						
					}
					}
					if (sortBeforeRead) {
						new File(fp).delete();
					}
				}
				// An error below skips this line, leaving finished false and failure set instead.
				finished = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				failure = new UncheckedIOException(e);
			}
			catch (TSRuntimeException e)
			{
				failure = e;
			}
			Thread.currentThread().interrupt();
		});
	}


	@Override
	protected synchronized Iterator<String> poll()
	{
		if (!started)
		{
			started = true;
			readerThread.start();
		}
		if (failure != null)
		{
			// A failure in the reader thread is rethrown on this poll and on every later one.
			throw failure;
		}

		// The lock outlives this call and is released in hasNext when the queue is empty, so the
		// iterator must be driven on this same thread until hasNext returns false.
		queueLock.lock();
		FilePullStreamMultiTimeSeriesReader<K, T> reader = this;
		return new Iterator<String>() 
		{
			@Override
			public final boolean hasNext()
			{
				boolean empty = lineQueue.isEmpty();
				if (empty)
				{
					queueDrained.signal();
					queueLock.unlock();
				}

				return !empty;
			}

			@Override
			public final String next()
			{
				return reader.lineQueue.remove();
			}
		};
	}

	@Override
	public Optional<Pair<K, Observation<T>>> parse(String line)
	{				
		return parseFunction.evaluate(line);
	}

	@Override
	public boolean isFinished()
	{
		// True only when the reader thread has read every file and no queued line remains.
		return !(!lineQueue.isEmpty() || !finished);
	}
	
	@Override
	public boolean isFinite()
	{
		return true;
	}
}
