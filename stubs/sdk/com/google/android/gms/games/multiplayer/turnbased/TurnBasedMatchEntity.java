// Stand-in for Google Play services, which is not served here: a turn-based match's data, as the server keeps it and as a connection hint carries it.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

public final class TurnBasedMatchEntity implements TurnBasedMatch, Parcelable {
    /** The signed-in player's participant id. */
    public static final String PLAYER_ID = "player";

    private final String matchId;
    private final List<Participant> participants;
    String pendingParticipantId;
    byte[] data;
    boolean invited;
    boolean complete = false;

    public TurnBasedMatchEntity(String matchId, List<Participant> participants, String pendingParticipantId, byte[] data, boolean invited) {
        this.matchId = matchId;
        this.participants = new ArrayList<Participant>(participants);
        this.pendingParticipantId = pendingParticipantId;
        this.data = data;
        this.invited = invited;
    }

    @Override
    public String getMatchId() {
        return matchId;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public int getTurnStatus() {
        if (complete) {
            return MATCH_TURN_STATUS_COMPLETE;
        }
        if (invited) {
            return MATCH_TURN_STATUS_INVITED;
        }
        // Play services reports the turn status the server sets, but this stub works it out.
        // Completion wins over an invitation, and it is MY_TURN only when the pending participant
        // is PLAYER_ID, so a null pending participant gives THEIR_TURN.
        return PLAYER_ID.equals(pendingParticipantId) ? MATCH_TURN_STATUS_MY_TURN : MATCH_TURN_STATUS_THEIR_TURN;
    }

    @Override
    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (Participant p : participants) {
            ids.add(p.getParticipantId());
        }
        return ids;
    }

    @Override
    public Participant getParticipant(String participantId) {
        for (Participant p : participants) {
            if (p.getParticipantId().equals(participantId)) {
                return p;
            }
        }
        throw new IllegalStateException("Participant " + participantId + " is not in match " + matchId);
    }

    @Override
    public String getPendingParticipantId() {
        return pendingParticipantId;
    }

    /** A copy that later changes on the server leave as it is. */
    @Override
    public TurnBasedMatch freeze() {
        TurnBasedMatchEntity copy = new TurnBasedMatchEntity(matchId, participants, pendingParticipantId, data == null ? null : data.clone(), invited);
        copy.complete = complete;
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(matchId);
        out.writeInt(participants.size());
        for (Participant p : participants) {
            out.writeString(p.getParticipantId());
            out.writeString(p.getDisplayName());
        }
        out.writeString(pendingParticipantId);
        out.writeByteArray(data);
        out.writeInt(invited ? 1 : 0);
        out.writeInt(complete ? 1 : 0);
    }

    public static final Parcelable.Creator<TurnBasedMatchEntity> CREATOR = new Parcelable.Creator<TurnBasedMatchEntity>() {
        @Override
        public TurnBasedMatchEntity createFromParcel(Parcel in) {
            String matchId = in.readString();
            List<Participant> participants = new ArrayList<Participant>();
            for (int n = in.readInt(); n > 0; n--) {
                participants.add(new Participant(in.readString(), in.readString()));
            }
            TurnBasedMatchEntity match = new TurnBasedMatchEntity(matchId, participants, in.readString(), in.createByteArray(), in.readInt() == 1);
            match.complete = in.readInt() == 1;
            return match;
        }

        @Override
        public TurnBasedMatchEntity[] newArray(int size) {
            return new TurnBasedMatchEntity[size];
        }
    };
}
