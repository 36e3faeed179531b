/*
 * Iterates observations for a requested tick range by first draining an in-memory iterator and
 * then parsing further lines from the owning reader's shared line iterator. Each parsed pair gives
 * the observation tick in left[0] and a value in left[1] that is compared with the range bounds.
 * Every parsed line is also added to the reader's observation cache. Lines ending before the start
 * are skipped once; after that, hasNext reads one line ahead and next returns it, so callers must
 * call hasNext before each next.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

final class CompressedTimeSeriesReader$1 implements Iterator {
   /**
    * Becomes true once the skip loop has found its first observation, or once the memory iterator
    * has produced an item, and is never reset, so the skip loop does not run again after that.
    */
   private boolean matched;
   private Iterator source;
   private long startTick;
   private long endTick;
   /**
    * Set when a line's left[1] reaches endTick or the lines run out; from then on only buffered
    * items and lastPair are returned, and no further lines are read.
    */
   private boolean exhausted;
   /**
    * Holds the first in-range observation found by the skip loop; next returns it before lastPair.
    */
   private Queue buffered;
   /**
    * Holds one line of lookahead read by hasNext and cleared by next, so repeated hasNext calls do
    * not consume extra lines.
    */
   private Pair lastPair;
   private CompressedTimeSeriesReader reader;

   CompressedTimeSeriesReader$1(CompressedTimeSeriesReader reader, Iterator source, long startTick, long endTick) {
      this.reader = reader;
      this.source = source;
      this.startTick = startTick;
      this.endTick = endTick;
      this.exhausted = false;
      this.buffered = new LinkedList();
      this.lastPair = null;
   }

   @Override
   public final boolean hasNext() {
      if(this.source.hasNext()) {
         this.matched = true;
         return true;
      } else if(this.exhausted) {
         return this.lastPair != null || this.buffered.size() != 0;
      } else {
         if(!this.matched) {
            // skip lines until the start tick is reached, keeping the preceding observation
            Pair previous = null;

            // Example with startTick 10, endTick 16 and lines [0,4], [5,9], [10,14], [15,19]: the
            // first two lines end below 10 and are only cached, [10,14] is buffered and ends the
            // loop, and the next hasNext reads [15,19], whose 19 reaches 16 and sets exhausted, so
            // ticks 10 and 15 are returned.
            while(this.reader.lines.hasNext() && !this.matched) {
               Pair pair = (Pair)this.reader.parser.evaluate(this.reader.lines.next());
               if(previous == null) {
                  previous = pair;
                  this.reader.observations.add(new Observation(((Long[])previous.left)[0].longValue(), previous.right));
                  if(((Long[])previous.left)[1].longValue() < this.startTick) {
                     continue;
                  }

                  this.buffered.add(new Observation(((Long[])previous.left)[0].longValue(), previous.right));
                  this.matched = true;
               } else if(((Long[])previous.left)[1].longValue() >= this.startTick) {
                  this.buffered.add(new Observation(((Long[])previous.left)[0].longValue(), previous.right));
                  this.matched = true;
               } else {
                  Observation observation = new Observation(((Long[])pair.left)[0].longValue(), pair.right);
                  this.reader.observations.add(observation);
                  // A span reaching startTick is buffered; the preceding span ends before startTick
                  // and is left out.
                  if(((Long[])pair.left)[1].longValue() > this.startTick) {
                     this.buffered.add(observation);
                     this.matched = true;
                  } else if(((Long[])pair.left)[1].longValue() == this.startTick) {
                     this.buffered.add(observation);
                     this.matched = true;
                  } else {
                     previous = pair;
                     continue;
                  }
               }
               if(((Long[])pair.left)[1].longValue() >= this.endTick) {
                  this.exhausted = true;
               }
               break;
            }

            // Returns false when the lines ran out before any span reached startTick; matched
            // stays false, so a later call re-enters this loop.
            return this.buffered.size() != 0;
         } else {
            while(this.lastPair == null && this.reader.lines.hasNext()) {
               this.lastPair = (Pair)this.reader.parser.evaluate(this.reader.lines.next());
               this.reader.observations.add(new Observation(((Long[])this.lastPair.left)[0].longValue(), this.lastPair.right));
            }

            if(this.lastPair != null) {
               // Setting exhausted already on the last line lets the following hasNext answer from
               // the pending state alone.
               if(((Long[])this.lastPair.left)[1].longValue() >= this.endTick || !this.reader.lines.hasNext()) {
                  this.exhausted = true;
               }

               return true;
            } else {
               return false;
            }
         }
      }
   }

   @Override
   public final Object next() {
      if(this.source.hasNext()) {
         return (Observation)this.source.next();
      } else if(this.buffered.size() > 0) {
         return (Observation)this.buffered.remove();
      } else {
         // This works only if a prior hasNext stored a lastPair; otherwise lastPair is null here.
         Observation observation = new Observation(((Long[])this.lastPair.left)[0].longValue(), this.lastPair.right);
         this.lastPair = null;
         return observation;
      }
   }
}
