/*
 * Receives messages from a RabbitMQ queue by push. The constructor opens a connection and a
 * channel and registers a consumer whose deliveries go to the base class callback. That callback
 * parses each message and buffers it by key until read is called.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

public class MQStreamMultiTimeSeriesReader<K, T> extends PushStreamMultiTimeSeriesReader<byte[], K, T>
{
	private String queueName;
	private Function<byte[], Optional<Pair<K, Observation<T>>>> messageParser;
	private Connection connection;

	
	public MQStreamMultiTimeSeriesReader(
			String host, 
			String queueName, 
			Function<byte[], Optional<Pair<K, Observation<T>>>> messageParser
	)
	{
		this.queueName = queueName;
		this.messageParser = messageParser;
		
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost(host);
		
		try
		{
			connection = factory.newConnection();
			Channel channel = connection.createChannel();

			DefaultConsumer consumer = new DefaultConsumer(channel) 
			{
				@Override
				public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body)
				{
					// Runs on the client's delivery thread; callback is synchronized, so a
					// delivery and a read never interleave.
					callback(body);
				}
			};
			// With autoAck set to true, the broker counts each message as acknowledged as soon as
			// it is delivered.
			channel.basicConsume(queueName, true, consumer);
		}
		catch (IOException | TimeoutException e)
		{
			// On a connection or channel failure, any connection already opened is closed before
			// the error is rethrown as an unchecked exception.
			close();
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public Optional<Pair<K, Observation<T>>> parse(byte[] body)
	{
		return messageParser.apply(body);
	}

	/**
	 * Closes the connection, if one was opened, which ends its threads.
	 */
	public void close()
	{
		try
		{
			if (connection != null)
			{
				connection.close();
			}
		}
		catch (IOException e)
		{
			// An IOException while closing is printed, not rethrown.
			e.printStackTrace();
		}
	}

}
